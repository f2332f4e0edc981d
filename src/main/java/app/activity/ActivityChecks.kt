package app.activity

import android.app.Activity
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/** Whether an activity can still show things. */
object ActivityChecks {
    @JvmStatic
    fun isActive(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !activity.isDestroyed

    /** -1 without a connected network, else the network's kind (1 wifi, 2..4 mobile generations, 5 other). */
    @JvmStatic
    fun getNetworkType(): Int = RuntimeInfo.getAppContext().let { if (NetworkUtils.isNetworkConnected(it)) NetworkUtils.getNetworkTypeCode(it) else -1 }

    /** The state that FeedbackLogger checks before a log report: the network type, -1 without a network. */
    @JvmStatic
    fun getState(): Int = getNetworkType()
}
