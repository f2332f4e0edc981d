/*
 * File-private provider of dynamic extra info for crash reports that answers null for every key.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport

private class DynamicExtInfoProviderImpl : CrashReport.DynamicExtInfoProvider {

    override fun getDynamicMapValue(key: String?): String? {
        return null
    }


}
