/*
 * Launched in a separate process to install MultiDex: onCreate hands itself to
 * LoadDexHelper.loadDex, which signals the waiting main process and then exits.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.os.Bundle
import android.os.Process
import android.util.Log

class LoadDexActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(
            "LoadDexActivity",
            "---------LoadDexActivity start loadDex----------in process ${Process.myPid()}"
        )
        LoadDexHelper.loadDex(this)
    }
}
