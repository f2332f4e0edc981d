package com.ai.fly.biz.material.edit

import android.content.Intent
import android.net.Uri

/** Media that another app sent to this one (the system "send to"). */
object SystemSendToHelper {
    class SendToParams(val mimeType: String?, val uris: List<Uri>)

    /** The sent media of an ACTION_SEND or ACTION_SEND_MULTIPLE intent; null for other intents. */
    @JvmStatic
    fun getSendToParams(intent: Intent): SendToParams? {
        val uris: List<Uri> = when (intent.action) {
            Intent.ACTION_SEND -> listOfNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
            else -> return null
        }
        return if (uris.isEmpty()) null else SendToParams(intent.type, uris)
    }
}
