// Stand-in for the alrebex ad SDK's banner core: delayed runs on the main thread.
package sdk.ad.thread

import android.os.Handler
import android.os.Looper

object HandlerUtil {
    private val main = Handler(Looper.getMainLooper())

    fun postDelayed(block: () -> Unit, delayMs: Long) {
        main.postDelayed(block, delayMs)
    }
}
