package com.ai.fly.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast
import com.ai.fly.video.R

/**
 * Hears how a share to TikTok ended (the share's result activity broadcasts it while the feed
 * stays open) and tells the user when it failed.
 */
class StayInTTReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != ACTION) return
        if (intent.getIntExtra(EXTRA_ERROR_CODE, 0) != 0) {
            Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val ACTION = "com.ai.fly.share.ACTION_TIKTOK_SHARE_RESULT"
        const val EXTRA_ERROR_CODE = "error_code"

        @JvmStatic
        fun createIntentFilter(): IntentFilter = IntentFilter(ACTION)
    }
}
