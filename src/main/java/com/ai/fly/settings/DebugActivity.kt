/*
 * Shows a single text view with the server from HostInterceptor and the guid and country from
 * CommonService. All three are read once in onCreate, so the page does not update while it is
 * open.
 */
package com.ai.fly.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import com.yy.mobile.http.HostInterceptor
import tv.athena.core.axis.Axis

/** The hidden debug page: the server that the placeholder hosts go to and the device's ids. */
class DebugActivity : BizBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val common = Axis.getService(CommonService::class.java)
        setContentView(TextView(this).apply {
            setPadding(32, 32, 32, 32)
            // If CommonService is not found, guid and country print as "null".
            text = "server: ${HostInterceptor.server()}\nguid: ${common?.guid}\ncountry: ${common?.country}"
        })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, DebugActivity::class.java))
        }
    }
}
