/*
 * A fragment base that turns resume, pause and hide/show events into onVisible and onInvisible,
 * and runs onLazyInit once on first start with the state saved in onCreate. visibleToUser records
 * the last reported state, so resume and pause report only actual changes.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.os.Bundle
import com.ai.fly.common.permission.PermissionBaseFragment
import loading.LoadingView
import app.loading.LoadingOverlay

abstract class BaseSupportFragment : PermissionBaseFragment() {
    private var needsInit = true
    private var visibleToUser = false
    open fun onVisible() {}
    open fun onInvisible() {}
    private var savedState: Bundle? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedState = savedInstanceState
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide/show before resume is not reported here; onResume reports visibility later if the
        // fragment is not hidden.
        if (isResumed) {
            dispatchVisibility(!hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        if (visibleToUser && !isHidden) {
            dispatchVisibility(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!visibleToUser && !isHidden) {
            dispatchVisibility(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs once per fragment instance, although onStart repeats after every stop.
        if (needsInit) {
            needsInit = false
            onLazyInit(savedState)
        }
    }

    open fun onLazyInit(savedInstanceState: Bundle?) {}

    private fun dispatchVisibility(visible: Boolean) {
        visibleToUser = visible
        if (visible) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(activity!!)
    }
}
