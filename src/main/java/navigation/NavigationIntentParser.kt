/*
 * Routes an incoming Activity intent to the in-app scheme launcher. handlePushNotification reads a
 * JSON "payload" extra into PushPayloadData and launches its skiplink. When the payload or
 * skiplink is missing, it falls back to handleBrowsableJump, which launches the intent's own data
 * URI. Both paths launch only URIs whose scheme equals ID_SCHEME. Each launch is tagged with
 * jump_command_from, "1" for push and "3" for browsable, plus source_from "99".
 */
package navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bi.basesdk.schemelaunch.DefaultDavinciService
import com.bi.minivideo.data.bean.PushPayloadData
import com.yy.mobile.util.log.MLog
import json.JsonUtils

object NavigationIntentParser {
    fun handleBrowsableJump(activity: Activity, intent: Intent) {
        val uri = intent.data
        MLog.info("NavigationIntentParser", "handleBrowsableJumpEvent uri = $uri ")
        if (uri != null && isAppScheme(uri)) {
            val extras = hashMapOf<String,String>("jump_command_from" to "3")
            extras["source_from"] = "99"
            DefaultDavinciService.getInstance().launch(activity, uri, extras)
        }
    }

    fun handlePushNotification(activity: Activity, intent: Intent) {
        val payload = parsePushPayload(intent)
        if (payload == null || TextUtils.isEmpty(payload.skiplink)) {
            handleBrowsableJump(activity, intent)
            return
        }
        val uri: Uri? = Uri.parse(payload.skiplink)
        MLog.info("NavigationIntentParser", "handlePushNotificationEvent uri = $uri ")
        if (uri != null && isAppScheme(uri)) {
            val extras = hashMapOf<String,String>("jump_command_from" to "1")
            extras["source_from"] = "99"
            DefaultDavinciService.getInstance().launch(activity, uri, extras)
        }
    }

    /**
     * The scheme comparison is case-sensitive, so a scheme differing only in letter case is
     * rejected.
     */
    fun isAppScheme(uri: Uri?): Boolean {
        return uri != null && uri.scheme != null && ID_SCHEME == uri.scheme
    }

    fun parsePushPayload(intent: Intent?): PushPayloadData? {
        if (intent == null) {
            return null
        }
        val payload = intent.getStringExtra("payload")
        if (TextUtils.isEmpty(payload)) {
            return null
        }
        return JsonUtils.fromJson(payload, PushPayloadData::class.java)
    }

    private const val ID_SCHEME = "ibiugomobile"
}
