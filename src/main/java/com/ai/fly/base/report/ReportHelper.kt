/*
 * Builds analytics events, sends them through ReportService, and falls back to the ReportDbHelper
 * cache when sending is impossible or fails. init must run first: it stores the Application,
 * creates the database helper and registers this object for connectivity broadcasts. Before init,
 * dbHelper is null and cacheLog does nothing. report adds common fields to the caller's map, then
 * either uploads on the IO scheduler or caches the event directly when offline. When a
 * connectivity change finds the network available, netType is refreshed and the cached rows are
 * sent on a worker thread, one blocking request at a time, with the uploading flag preventing a
 * second flush from starting.
 */
package com.ai.fly.base.report

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.ConnectivityManager.TYPE_WIMAX
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.login.LoginService
import com.dralavo.commonutil.thread.ThreadUtil
import tv.athena.util.NetworkUtils
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.OkHttpClient
import org.json.JSONObject
import tv.athena.core.axis.Axis

/**
 * 上报统计.
 */

object ReportHelper : BroadcastReceiver() {

    /**
     * netType caches the last computed network label, so report does not query ConnectivityManager
     * on every event.
     */
    private var application: Application? = null
    private var netType: String? = null
    private var registered: Boolean = false
    private var dbHelper: ReportDbHelper? = null
    @Volatile
    private var uploading = false

    /**
     * SimpleDateFormat is not thread-safe, so report formats dates while holding a lock on this
     * instance.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)


    fun init(application: Application) {
        ReportHelper.application = application

        // These guards keep repeated init calls to one helper and one receiver registration,
        // although the stored Application is replaced on each call.
        if (dbHelper == null) {
            dbHelper = ReportDbHelper(ReportHelper.application!!)
        }

        if (!registered) {
            registered = true
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            ReportHelper.application!!.registerReceiver(ReportHelper, intentFilter)
        }
    }

    fun report(type: ReportType, data: Map<String, String>) {
        // Any exception while building or dispatching the event drops it silently, because the
        // catch below is empty.
        try {
            val obj = JSONObject()
            // If a service is missing, uid falls back to 0 and country to "0" instead of failing.
            obj.put("uid", Axis.getService(LoginService::class.java)?.uid ?: 0)
            obj.put("country", Axis.getService(CommonService::class.java)?.country ?: "0")
            obj.put("datetime", synchronized(dateFormat) { dateFormat.format(System.currentTimeMillis()) })
            obj.put("device", Build.MANUFACTURER + " " + Build.MODEL)
            obj.put("sys_ver", Build.VERSION.RELEASE)

            // Computed once on first use, and afterwards refreshed only by onReceive when the
            // network becomes available.
            if (netType == null) {
                netType = getNetworkType()
            }
            obj.put("net_type", netType)

            // Caller entries are written last, so a key such as uid or net_type in data replaces
            // the common value.
            for ((key, value) in data) {
                obj.put(key, value)
            }

            if (NetworkUtils.isNetworkAvailable(application)) {
                uploadOrCache(type.toString(), obj.toString())
            } else {
                cacheLog(type.toString(), obj.toString())
            }
        } catch (ignore: Exception) {
        }
    }

    fun addEventListener(builder: OkHttpClient.Builder?) {
        builder?.eventListener(OkHttpEventListener)
    }

    private fun uploadOrCache(tag: String, data: String) {
        // A negative result or an error caches the event for a later flush. If ReportService is
        // not registered, the chain is null and the event is neither sent nor cached.
        Axis.getService(ReportService::class.java)?.reportEvent(tag, data)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({ t ->
                if (t < 0) {
                    cacheLog(tag, data)
                }
            }, {
                cacheLog(tag, data)
            })
    }

    private fun cacheLog(tag: String, data: String) {
        dbHelper?.apply {
            insertLog(tag, data)
        }
    }

    /**
     * The flush runs through ThreadUtil rather than on the broadcast thread, because it blocks on
     * each request.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
            if (NetworkUtils.isNetworkAvailable(application)) {
                netType = getNetworkType()
                ThreadUtil.execute(Runnable {
                    uploadCachedLogs()
                })
            }
        }
    }

    private fun getNetworkType(): String {
        // No active network, or any failure while looking it up, gives "unknown".
        val networkInfo = getNetworkInfo() ?: return "unknown"

        val type = networkInfo.type

        // Labels pair a generation guess with the raw subtype code, such as "4G_" plus the LTE
        // subtype. Unlisted subtypes become "?G_" plus the code, and unlisted network types become
        // "unknown_" plus the type code.
        when (type) {
            TYPE_WIFI, TYPE_WIMAX -> return "wifi"
            TYPE_MOBILE -> {
                val mobile = networkInfo.subtype
                return when (mobile) {
                    NETWORK_TYPE_GPRS,
                    NETWORK_TYPE_EDGE,
                    NETWORK_TYPE_CDMA,
                    NETWORK_TYPE_IDEN -> {
                        "2G_$mobile"
                    }
                    NETWORK_TYPE_UMTS,
                    NETWORK_TYPE_EVDO_0,
                    NETWORK_TYPE_EVDO_A,
                    NETWORK_TYPE_1xRTT,
                    NETWORK_TYPE_HSDPA,
                    NETWORK_TYPE_HSUPA,
                    NETWORK_TYPE_HSPA,
                    NETWORK_TYPE_EVDO_B,
                    NETWORK_TYPE_EHRPD,
                    NETWORK_TYPE_HSPAP -> {
                        "3G_$mobile"
                    }
                    NETWORK_TYPE_LTE -> {
                        "4G_$mobile"
                    }
                    else -> {
                        "?G_$mobile"
                    }
                }
            }
            else -> return "unknown_$type"
        }
    }

    private fun getNetworkInfo(): NetworkInfo? {
        return try {
            // Returns null before init; any Throwable from the system service is turned into null
            // as well.
            val cm: ConnectivityManager? = if (application != null) {
                application!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            } else {
                null
            }
            cm?.activeNetworkInfo
        } catch (e: Throwable) {
            null
        }
    }

    private fun uploadCachedLogs() {
        // The network check runs first, so an offline call never takes the flag. The check-and-set
        // happens inside the lock, so only one thread gets past this point at a time.
        if (NetworkUtils.isNetworkAvailable(application)
            && synchronized(this) { if (uploading) false else { uploading = true; true } }
        ) {
            // Works on a snapshot of the rows; events cached during the flush wait for the next
            // connectivity change.
            val logs = dbHelper?.getAllLogs()
            logs?.forEach { log ->
                if (log.type != null && log.data != null) {
                    // Sent one by one on this worker, so the flag stays set until the flush is over.
                    Axis.getService(ReportService::class.java)?.reportEvent(log.type!!, log.data!!)
                        ?.blockingSubscribe({ t ->
                            if (t < 0) {
                                // Keeps the row but counts a retry; incrementRetry deletes it once
                                // its counter has reached 3.
                                dbHelper?.incrementRetry(log.id)
                            } else {
                                // Any non-negative result counts as delivered, so the cached row
                                // is removed.
                                dbHelper?.deleteLog(log.id)
                            }
                        }, {
                            dbHelper?.incrementRetry(log.id)
                        })
                }
            }

            // Reset after all rows have been processed, so the next connectivity change can start
            // a new flush.
            uploading = false
        }
    }

}
