/*
 * Reports network connectivity and type through ConnectivityManager and keeps the last active
 * NetworkInfo in a cache. Loading the object registers a CONNECTIVITY_ACTION receiver on the
 * application context from RuntimeInfo, so that context must be set before first use. Each
 * broadcast refreshes the cache, cancels any pending retry job and, when the network is unusable,
 * starts a coroutine that rechecks it with growing waits. getNetworkInfo serves the cached value
 * while it is still usable, so most type and availability checks skip a new system query.
 */
package tv.athena.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger

object NetworkUtils {
    /**
     * Written by callers, the broadcast receiver and the retry coroutine on different threads, so
     * writes are made visible to all readers.
     */
    @Volatile
    private var cachedNetworkInfo: NetworkInfo? = null
    /**
     * Holds at most one retry loop; each connectivity change cancels the previous one before
     * starting another.
     */
    private var netConnectJob: Job? = null
    /**
     * Non-null once registered, which keeps the receiver from being registered twice.
     */
    private var networkReceiver: BroadcastReceiver? = null

    /**
     * Runs on first access; reading an unset lateinit app context here throws
     * UninitializedPropertyAccessException.
     */
    init {
        registerNetWorkReceiver(RuntimeInfo.getAppContext())
    }

    /**
     * 获取网络类型。
     * 注意：现在只定义了一部分，真用网络类型的时候需要仔细看下。
     */
    @JvmStatic
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    fun getNetworkType(context: Context): String {
        // Code 5 falls to the else branch, so no network gives "unknown", while mobile LTE gives 4
        // and so "4g".
        return when (getNetworkTypeCode(context)) {
            1 -> "wifi"
            2 -> "2g"
            3 -> "3g"
            4 -> "4g"
            else -> "unknown"
        }
    }

    /** The network type, as [getNetworkType] names it. */
    @JvmStatic
    fun getNetworkState(context: Context): String = getNetworkType(context)

    /** The mobile operator's name, empty when unknown. */
    @JvmStatic
    fun getServiceProvider(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    /**
     * Uses the cached info; wifi or WiMAX gives 1, listed mobile subtypes give 2, 3 or 4, and no
     * network, other transports or unlisted subtypes such as NETWORK_TYPE_NR give 5.
     */
    @JvmStatic
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun getNetworkTypeCode(context: Context): Int {
        val ni = getNetworkInfo(context)
        if (ni != null) {
            val networkType = ni.type
            if (networkType == ConnectivityManager.TYPE_WIFI
                    || networkType == ConnectivityManager.TYPE_WIMAX) {
                return 1
            }
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                val networkSubType: Int = ni.subtype
                if (networkSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || networkSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || networkSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                        || networkSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || networkSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || networkSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || networkSubType == TelephonyManager.NETWORK_TYPE_HSPA
                        || networkSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || networkSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || networkSubType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    return 3
                }
                if (networkSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || networkSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        || networkSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return 2
                }
                if (networkSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return 4
                }
            }
        }
        return 5
    }

    /**
     * Queries ConnectivityManager on every call and neither reads nor updates the cache.
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val info = queryActiveNetworkInfo(context)
        return info != null && info.isConnected
    }

    /**
     * NetworkInfo 会缓存在 cachedNetworkInfo 中，缓存的网络不可用时重新获取。
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun getNetworkInfo(context: Context): NetworkInfo? {
        // Copied to a local so the checks and the return see the same object even if another
        // thread replaces the field.
        val cached = cachedNetworkInfo
        val info: NetworkInfo?
        if (cached == null) {
            info = fetchActiveNetworkInfo(context)
            cachedNetworkInfo = info
        } else {
            // A cached value that has gone unavailable is refetched; the fetch may store null, and
            // a null cache is fetched again next call.
            if (cached.isAvailable && cached.isConnectedOrConnecting) {
                return cached
            } else {
                info = fetchActiveNetworkInfo(context)
                cachedNetworkInfo = info
            }
        }
        return info
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun fetchActiveNetworkInfo(context: Context?): NetworkInfo? {
        // A null context yields null, and any failure is logged and turned into null, which the
        // caller then caches.
        return context?.run {
            try {
                val connMgr = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connMgr.activeNetworkInfo
            } catch (e: Throwable) {
                Logger.ensureNotReachHere("NetworkUtils", "error on getActiveNetworkInfo ", e)
                null
            }
        }
    }

    /**
     * Unlike fetchActiveNetworkInfo, nothing is caught here and the cache is left untouched.
     */
    @SuppressLint("MissingPermission")
    fun queryActiveNetworkInfo(context: Context): NetworkInfo? {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connMgr.activeNetworkInfo
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val info = getNetworkInfo(context)
        // Connected counts as usable on its own; otherwise the network must be both available and
        // connecting.
        if (info != null && (info.isConnected || (info.isAvailable && info.isConnectedOrConnecting))) {
            return true
        } else {
            // Example message for a mobile network that is available but down: "network type = 0,
            // available, not connected, not isConnectedOrConnecting".
            Logger.ensureNotReachHere(
                    "NetworkUtils",
                    "isNetworkAvailable network info" + (if (info != null) ("network type = " + info.getType() + ", " +
                            (if (info.isAvailable) "available" else "inavailable") + ", " +
                            (if (info.isConnected) "" else "not") + " connected, " +
                            (if (info.isConnectedOrConnecting) "" else "not") + " isConnectedOrConnecting")
                    else "no active network"),
                    null)
            return false
        }
    }

    @RequiresPermission(allOf = arrayOf(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE))
    private fun onNetConnectChanged(context: Context) {
        // Refreshing first lets the availability check below judge the new state rather than the
        // old cached one.
        updateNetworkInfo(context)
        netConnectJob?.cancel()
        if (isNetworkAvailable(context)) {
            Logger.info("NetworkUtils", "Network connected changed, updated NetworkInfo")
        } else {
            // With these values the loop waits 5000, 10000, 15000 and 15000 ms across its four
            // checks.
            val delayTime = 5000L
            val increaseTime = 5000L
            val maxTimeSet = 15000L
            netConnectJob = GlobalScope.launch {
                var newDelayTime = delayTime
                (0 until 4).forEach {
                    // Stops doing work once a newer change cancels this job; delay also ends early
                    // on cancellation.
                    if (isActive) {
                        if (isNetworkAvailable(context)) {
                            updateNetworkInfo(context)
                            // On success the cache is refreshed and that iteration ends without a
                            // wait.
                            return@forEach
                        } else {
                            if (it < 3) { //第四次是最后一次，监听到第三次且不可用的网络后，就不再打log
                                Logger.info("NetworkUtils", "retry after $newDelayTime ms")
                            }
                            delay(newDelayTime)
                        }
                        // After the first wait 5000 * 1 + 5000 = 10000; after the second 10000 * 2
                        // + 5000 = 25000, capped to 15000.
                        newDelayTime = newDelayTime * (it + 1) + increaseTime
                        newDelayTime = newDelayTime.coerceAtMost(maxTimeSet)
                    }
                }
            }
        }
    }


    private fun registerNetWorkReceiver(context: Context) {
        if (networkReceiver == null) {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onNetConnectChanged(context)
                }
            }
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            // Registered on the context given by the initializer, which is the application context
            // from RuntimeInfo.
            context.registerReceiver(networkReceiver, filter)
        }
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun updateNetworkInfo(context: Context?) {
        if (context == null) {
            return
        }
        cachedNetworkInfo = fetchActiveNetworkInfo(context)
    }
}
