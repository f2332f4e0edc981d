/*
 * Runs a subclass's one-time setup on the first onStart and turns resume, pause and hide/show
 * changes into onVisible and onInvisible calls. onCreate keeps the saved Bundle so lazyInit
 * receives it later, and initPending lets lazyInit run once per fragment instance. isVisibleToUser
 * holds the last dispatched state, so onResume and onPause dispatch only on a change while the
 * fragment is not hidden.
 */
package com.ai.fly.video

import android.os.Bundle
import com.ai.fly.common.permission.PermissionBaseFragment
import loading.LoadingView
import app.loading.LoadingOverlay

/**
 * 基类懒加载Fragment
 *
 */
abstract class BaseSupportFragment : PermissionBaseFragment() {
    private var savedState: Bundle? = null
    private var isVisibleToUser = false
    private var initPending = true

    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(activity!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
    }

    //region 生命周期实现懒加载

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // A hide or show while paused dispatches nothing; the next onResume reports visible if the
        // fragment is not hidden.
        if (isResumed) {
            dispatchUserVisible(!hidden)
        }
    }

    override fun onPause() {
        super.onPause()

        if (isVisibleToUser && !isHidden) {
            dispatchUserVisible(false)
        }
    }

    override fun onResume() {
        super.onResume()

        if (!isVisibleToUser && !isHidden) {
            dispatchUserVisible(true)
        }
    }

    override fun onStart() {
        super.onStart()
        if (initPending) {
            initPending = false
            lazyInit(savedState)
        }
    }
    //endregion

    fun dispatchUserVisible(visible: Boolean) {
        isVisibleToUser = visible
        if (visible) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    open fun lazyInit(savedInstanceState: Bundle?) {

    }

    open fun onVisible() {

    }

    /**
     * 注意: Pause后非可见状态也会调用此方法
     */
    open fun onInvisible() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
