// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): o3 = Timeline of one window, o3.d_2 = Window.
package f.f0.r.b

import internal.sdk.player.core.Timeline

class o3(private val durationMs: Long) : Timeline() {
    /** getWindow: fills the window of index 0. */
    fun q(index: Int, window: d_2): d_2 {
        window.durationMs = durationMs
        return window
    }

    class d_2 {
        var durationMs = 0L

        /** getDurationMs */
        fun f(): Long = durationMs
    }
}
