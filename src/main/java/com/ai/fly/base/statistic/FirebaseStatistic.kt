/*
 * Implements Statistic by forwarding events to Firebase Analytics. Each onEvent overload builds a
 * Bundle from its label or attributes and passes it to logEvent. logEvent adds the device id under
 * hido_device_id and the network type under NET_NAME before logging. onAttach and onDetach do
 * nothing.
 */
package com.ai.fly.base.statistic

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.ai.fly.utils.CommonUtils2
import com.google.firebase.analytics.FirebaseAnalytics
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.util.NetworkUtils
import analytics.Statistic

class FirebaseStatistic(context: Context) : Statistic {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun onAttach(context: Context?) {

    }

    override fun onDetach(context: Context?) {

    }

    override fun onEvent(eventId: String) {
        logSimpleEvent(RuntimeContext.getApplicationContext(), eventId)
    }

    override fun onEvent(eventId: String, eventLabel: String?) {
        onEvent(RuntimeContext.getApplicationContext(), eventId, eventLabel)
    }

    override fun onEvent(context: Context?, eventId: String, eventLabel: String?) {
        val bundle = Bundle()
        // Two material events store the label as material_id and all others as content, so
        // ("MaterialLocalVideoEditPreview", "42") logs material_id=42.
        when(eventId){
            "MaterialLocalVideoDownloadBtnClick", "MaterialLocalVideoEditPreview" -> {
                bundle.putString("material_id", eventLabel)
            }
            else ->{
                bundle.putString("content", eventLabel)
            }
        }
        logEvent(eventId, bundle)
    }

    private fun putDeviceId(bundle: Bundle): Bundle {
        bundle.putString("hido_device_id", CommonUtils2.getDeviceId())
        return bundle
    }

    @SuppressLint("MissingPermission")
    fun putNetType(bundle: Bundle): Bundle {
        try {
            bundle.putString("NET_NAME", "${NetworkUtils.getNetworkType(RuntimeContext.getApplicationContext())}")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bundle
    }

    /**
     * 记录事件
     */
    private fun logEvent(eventId: String, bundle: Bundle?) {
        var bundle = bundle
        bundle = bundle ?: Bundle()
        putDeviceId(bundle)
        putNetType(bundle)
        firebaseAnalytics.logEvent(eventId, bundle)
    }

    /**
     * The context is not used; the event carries only the device id and network type.
     */
    fun logSimpleEvent(context: Context?, eventId: String){
        logEvent(eventId, null)
    }

    override fun onEvent(eventId: String, eventLabel: String?, attributes: HashMap<String, String>?) {
        val bundle =  Bundle()
        // Null or empty attributes also drop the label. Otherwise the label is stored under the
        // event id, so the A/B report's empty label becomes AppABTestDataReport="".
        if (attributes != null && attributes.size > 0) {
            val entries = attributes.entries
            for ((key, value) in entries) {
                bundle.putString(key, value)
            }
            eventLabel?.let { bundle.putString(eventId,eventLabel) }
        }
        logEvent(eventId,bundle)
    }

}
