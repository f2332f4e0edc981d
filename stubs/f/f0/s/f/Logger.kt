// Stand-in for the alrebex ad SDK's log (obfuscated names).
package f.f0.s.f

import android.util.Log

object Logger {
    fun i(msg: String) {
        Log.i("RSDK", msg)
    }
}
