/*
 * Helper thread the main process runs while MultiDex loads in another process. run() prepares a
 * looper, wraps a Handler in a Messenger, and starts the loader activity with that Messenger as an
 * intent extra. When the loader sends a message back, the handler notifies loadDexLock and sets
 * the stored flag keyed by the dex file. LoadDexHelper then calls quit to end the loop.
 */
package tv.athena.platform.multidex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Log
import app.prefs.SharedPrefsManager
import tv.athena.util.DexPathHelper

internal class LoadDexThread(
    private val context: Context?,
    private val activityClass: Class<*>,
    private val loadDexLock: Object
) :
    Thread() {

    private lateinit var mHandler: Handler
    @Suppress("MemberVisibilityCanBePrivate")
    private lateinit var mLooper: Looper

    /**
     * mLooper is assigned in run(); calling quit before that throws, because it is a lateinit
     * property.
     */
    fun quit() {
        mLooper.quit()
    }

    override fun run() {
        Looper.prepare()

        mLooper = Looper.myLooper()!!
        mHandler = object : Handler() {

            override fun handleMessage(msg: Message) {
                // dex已加载完毕，这里就可以通知mLoadDexLock.wait()继续执行了
                synchronized(loadDexLock) {
                    // notify is called inside the synchronized block, as Object.notify requires
                    // holding the monitor.
                    loadDexLock.notify()
                    SharedPrefsManager.getInstance()?.also {
                        it.putBoolean(
                            DexPathHelper.getDexFile(this@LoadDexThread.context!!), true
                        )
                    }
                }
            }
        }
        val messenger = Messenger(mHandler)
        val intent = Intent()
        intent.component = ComponentName(context?.packageName, activityClass.name)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(LoadDexHelper.getMessageExtraKey(), messenger)
        Log.e(
            "LoadDexThread",
            "----------LoadDexThread start in process ${Process.myPid()}----------"
        )
        context?.startActivity(intent)
        // Blocks this thread dispatching messages until quit() stops the looper.
        Looper.loop()
    }
}
