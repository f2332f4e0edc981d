/*
 * Adapts a CommonLoadingView built for the given activity to the LoadingView interface, forwarding
 * hide, show and attach calls unchanged.
 */
package app.loading

import android.app.Activity
import com.widget.CommonLoadingView
import loading.LoadingView

class LoadingOverlay(val activity: Activity) : LoadingView {
    private val loadingView = CommonLoadingView(activity)
    override fun hideLoading() = loadingView.hide()
    override fun attachLoading() = loadingView.attachToParent(activity)
    override fun show() = loadingView.show()
}
