// Stand-in for the alrebex ad SDK's bridge layer: its error log.
package lib.core.util.log

import android.util.Log

object LogUtil {
    fun logE(msg: String) {
        Log.e("RSDK", msg)
    }
}
