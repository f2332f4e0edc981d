package tv.athena.util.kotlin

import android.content.Intent

/**
 * Intent setup used by restart; leaves the intent unchanged.
 */
object RestartIntentAction : (Intent) -> Unit {
    /**
     * Does nothing, so the restart uses the intent exactly as the caller built it.
     */
    override fun invoke(intent: Intent) {
    }
}
