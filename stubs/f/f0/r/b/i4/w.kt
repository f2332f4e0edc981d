// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): w = its Log.
package f.f0.r.b.i4

import android.util.Log

object w {
    fun f(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
