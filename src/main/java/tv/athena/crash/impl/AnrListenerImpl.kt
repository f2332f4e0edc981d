/*
 * Listens for ANR reports from the crash-report library and takes no action when one arrives.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.anr.ANRDetector

class AnrListenerImpl : ANRDetector.ANRListener {
    override fun onANRHappen(anrInfo: String?) {
    }
}
