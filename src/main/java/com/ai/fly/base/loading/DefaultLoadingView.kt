/*
 * Wraps one CommonLoadingView, which is built on first use and attached to the activity before
 * each show.
 */
package com.ai.fly.base.loading

import android.app.Activity
import com.ai.fly.base.LoadingView
import com.widget.CommonLoadingView

/** The base screens' loading indicator: a [CommonLoadingView] over the activity's content. */
class DefaultLoadingView(private val activity: Activity) : LoadingView {
    private val view by lazy { CommonLoadingView(activity).apply { init(true) } }

    override fun attachLoading() {
        // Only a view with no parent is attached, so repeated shows reuse the view that is already
        // in place.
        if (view.parent == null) {
            view.attachToParent(activity)
        }
    }

    override fun show() {
        attachLoading()
        view.show()
    }

    /**
     * If show was never called, touching view here builds the view without attaching it.
     */
    override fun hideLoading() = view.hide()
}
