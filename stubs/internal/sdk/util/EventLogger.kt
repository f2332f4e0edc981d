// Stand-in for the alrebex ad SDK's core: a log line that also goes to the ad server's event log.
package internal.sdk.util

import android.content.Context
import android.util.Log
import internal.sdk.SdkManager

object EventLogger {
    @JvmStatic
    fun log(context: Context, msg: String, unitId: String, extra: Any?) {
        Log.i("RSDK", msg)
        SdkManager.getInstance().send("rx_log", mapOf("unit_id" to unitId, "msg" to msg))
    }
}
