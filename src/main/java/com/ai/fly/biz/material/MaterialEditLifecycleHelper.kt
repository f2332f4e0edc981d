/*
 * Hides the holder of a registered video Fragment about one second after an Activity pause or
 * resume, unless the resumed Activity is MaterialEditActivity. Activity callbacks record the
 * latest resumed Activity and call scheduleHide, which keeps a single pending Runnable on
 * ThreadUtil's handler. The Runnable re-checks the fragment and the Activity when it fires. Call
 * register before expecting callbacks, and unregister to stop them and cancel a pending hide.
 */
package com.ai.fly.biz.material

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.thread.ThreadUtil
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder

/**
 * 当前Activity不是MaterialEditActivity时，延迟1秒通知已添加的视频Fragment
 */
class MaterialEditLifecycleHelper(val application: Application) : Application.ActivityLifecycleCallbacks {

    private var pausedActivity: Activity? = null
    private var resumedActivity: Activity? = null

    private var fragment: Fragment? = null

    /**
     * Kept so that a newer schedule or unregister can remove it from the handler.
     */
    private var hideTask: Runnable? = null

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun hideFragmentHolder() {
        val fragment = fragment
        // Checked again at run time because another Activity may have resumed, or the fragment
        // been removed, during the delay.
        if (fragment is IVeBaseVideoHolder && fragment.isAdded && !isInMaterialEdit()) {
            fragment.hideHolder()
        }
    }

    fun scheduleHide() {
        // Returning here leaves any earlier pending task in place; that task re-checks when it
        // fires.
        if (isInMaterialEdit()) {
            return
        }
        hideTask?.let {
            ThreadUtil.getHandler().removeCallbacks(it)
        }
        hideTask = Runnable { hideFragmentHolder() }
        ThreadUtil.getHandler().postDelayed(hideTask!!, 1000)
    }

    fun isInMaterialEdit(): Boolean {
        val activity = resumedActivity
        // Matched by class name text rather than by type. Before any resume the Activity is null,
        // so this returns false.
        return activity != null && activity.javaClass.name.contains("com.ai.fly.biz.material.edit.MaterialEditActivity")
    }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    fun unregister() {
        application.unregisterActivityLifecycleCallbacks(this)
        hideTask?.let {
            ThreadUtil.getHandler().removeCallbacks(it)
        }
    }

    /**
     * Pause and resume both schedule; a newer task replaces the pending one, and it re-checks
     * when it runs.
     */
    override fun onActivityPaused(activity: Activity) {
        pausedActivity = activity
        // Leaving MaterialEditActivity, its pause returns early because it is still the resumed
        // one; the next Activity's resume then schedules the hide.
        scheduleHide()
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
        scheduleHide()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
