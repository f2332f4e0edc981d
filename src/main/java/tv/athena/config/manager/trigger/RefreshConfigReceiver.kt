/*
 * Turns the refresh broadcast into a RefreshConfigEvent posted through Sly. Every received intent
 * is logged, but intents with any other action post nothing.
 */
package tv.athena.config.manager.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logger.info
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

class RefreshConfigReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        info(TAG,"Receive intent: $intent")
        if (ACTION_REFRESH_CONFIG == intent.action) {
            Sly.postMessage(RefreshConfigEvent())
        }
    }

    companion object {
        private const val TAG = "AppConfig"
        /**
         * This has to match the action that RefreshConfigTimer sets on its alarm intent, or the
         * alarm never posts an event.
         */
        private const val ACTION_REFRESH_CONFIG = "action.com.example.config.refresh"
    }
}
