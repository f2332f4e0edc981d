// Stand-in for the alrebex ad SDK's core: its debug log.
package sdk.core.util.log

import android.util.Log

object Logger {
    fun debug(msg: String) {
        Log.d("RSDK", msg)
    }
}
