package com.bi.basesdk.image

import android.app.Activity

/** Whether an activity can still take an image load: not finishing, not destroyed. */
object ActivityStateChecker {
    @JvmStatic
    fun isAlive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
