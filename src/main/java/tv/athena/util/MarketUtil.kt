package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

/** The market channel, from the manifest meta-data "channel" (else "official"). */
object MarketUtil {
    @JvmStatic
    fun getMarket(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("channel")?.toString()?.takeIf { it.isNotEmpty() } ?: "official"
    } catch (e: Exception) {
        "official"
    }
}
