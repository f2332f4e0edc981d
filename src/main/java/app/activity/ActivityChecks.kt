package app.activity

import android.app.Activity

/** Whether an activity can still show things. */
object ActivityChecks {
    @JvmStatic
    fun isActive(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed
}
