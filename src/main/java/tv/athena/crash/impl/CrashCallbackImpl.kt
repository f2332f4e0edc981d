/*
 * Singleton crash callback for the crash-report library whose handler ignores the info map it
 * receives.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport

object CrashCallbackImpl : CrashReport.CrashCallback {

    override fun crashCallback(info: MutableMap<String, String>?) {

    }
}
