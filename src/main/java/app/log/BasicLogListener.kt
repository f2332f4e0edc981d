package app.log

import android.util.Log
import com.dralavo.log.LogListener

/** Writes each line of [com.dralavo.log.Logger] to logcat (untagged lines under "vfly"). */
class BasicLogListener : LogListener {
    override fun onLog(prio: Int, tag: String?, msg: String, tr: Throwable?) {
        Log.println(prio, tag ?: "vfly", if (tr == null) msg else msg + '\n' + Log.getStackTraceString(tr))
    }
}
