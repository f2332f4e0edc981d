// Stand-in for the alrebex ad SDK's click utilities (obfuscated names): a click listener that drops clicks within the interval of the last one.
package f.f0.s.g

import android.os.SystemClock
import android.view.View

abstract class DebouncedClickListener(private val intervalMs: Long = 500L) : View.OnClickListener {
    private var last = -1L

    abstract fun onDebouncedClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.uptimeMillis()
        if (last >= 0 && now - last < intervalMs) return
        last = now
        onDebouncedClick(v)
    }
}
