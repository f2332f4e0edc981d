// Stand-in for the alrebex ad SDK's core: view visibility and the SDK's log.
package sdk.core.common.util

import android.util.Log
import android.view.View

fun View.isViewVisible(): Boolean = isShown && windowVisibility == View.VISIBLE

object Logger {
    fun log(msg: String) {
        Log.i("RSDK", msg)
    }
}
