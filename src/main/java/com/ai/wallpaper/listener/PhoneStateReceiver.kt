/*
 * Turns call-state broadcasts into PhoneStateListener calls: ringing, off-hook or idle.
 */
package com.ai.wallpaper.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

/** Call state broadcasts for the wallpaper: ringing or off-hook pause it, idle resumes it. */
class PhoneStateReceiver : BroadcastReceiver() {
    interface PhoneStateListener {
        fun onPhoneRinging()
        fun onPhoneOffhook()
        fun onPhoneIdle()
        /**
         * onReceive never calls this method.
         */
        fun onDeviceUnlocked()
    }

    private var listener: PhoneStateListener? = null

    fun setListener(listener: PhoneStateListener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // An outgoing call counts as off-hook and returns before EXTRA_STATE is read.
        if (intent.action == Intent.ACTION_NEW_OUTGOING_CALL) {
            listener?.onPhoneOffhook()
            return
        }
        // A missing or unknown state calls nothing.
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING -> listener?.onPhoneRinging()
            TelephonyManager.EXTRA_STATE_OFFHOOK -> listener?.onPhoneOffhook()
            TelephonyManager.EXTRA_STATE_IDLE -> listener?.onPhoneIdle()
        }
    }
}
