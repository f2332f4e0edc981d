/*
 * Coordinates MultiDex installation below Lollipop. In the main process, install checks a stored
 * flag keyed by the dex file. If the flag is unset, it starts LoadDexThread and blocks on
 * loadDexLock until the loader activity reports back through a Messenger, then installs MultiDex
 * itself. In the loader process, loadDex installs MultiDex on a background task, sends an empty
 * Message back, then finishes the activity and ends its own process.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import log.debugDefault
import app.prefs.SharedPrefsManager
import tv.athena.util.DexPathHelper
import tv.athena.util.ProcessorUtils
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.createTask

object LoadDexHelper {
    private var TAG: String = "LoadDexHelper"
    /**
     * Intent extra key under which LoadDexThread stores the Messenger that loadDex reads back.
     */
    private var messageExtraKey = "LOAD_DEX_MESSAGE"
    internal fun getMessageExtraKey(): String {
        return messageExtraKey
    }
    internal fun loadDex(activity: Activity) {
        val messenger = activity.intent.getParcelableExtra<Messenger>(messageExtraKey)
        createTask {
            // Runs on CoroutinesTask.defaultContext; after success, the empty Message wakes the
            // handler in LoadDexThread.
            MultiDex.install(activity.applicationContext)
            Log.e(TAG, "MultiDex.install success in process ${Process.myPid()}")
            val message = Message()
            // 发消息给主进程，通知加载完毕，可以直接处理主逻辑了
            messenger.send(message)
        }.setOnError {
            Log.e(TAG, "MultiDex.install fail in process ${Process.myPid()}")
            // Still notify the main process so it stops waiting and installs on its own.
            try {
                messenger?.send(Message())
            } catch (e: RemoteException) {
                Log.e(TAG, "notify main process fail in process ${Process.myPid()}")
            }
        }.setWorkContext(CoroutinesTask.defaultContext)
            .setOnResponse {
                // When the response arrives, the activity finishes and System.exit(0) ends the
                // loader process.
                activity.finish()
                System.exit(0)
            }.start()
    }
    /**
     * Monitor shared with LoadDexThread: install waits on it and the thread's handler notifies it.
     */
    internal val loadDexLock = Object()
    internal fun install(
        application: Application,
        base: Context?,
        activityClass: Class<*>,
        processName: String
    ) {
        // At Lollipop or above the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (TextUtils.equals(application.packageName, ProcessorUtils.getProcessName())) {
                SharedPrefsManager.getInstance()?.also {
                    // The flag keyed by DexPathHelper.getDexFile(base) is set true after a remote
                    // load, so later launches skip the wait. If SharedPrefsManager is null, the
                    // wait is skipped too.
                    if (!it.getBoolean(DexPathHelper.getDexFile(base!!), false)) {
                        Log.e(TAG, "waitForSyncLoadDex in process ${Process.myPid()}")
                        waitForLoadDex(base, activityClass)
                    }
                }
                Log.e(TAG, "MultiDex.install in process ${Process.myPid()}")
                // Reached only after any wait has returned, so the main process installs once the
                // loader process has reported.
                MultiDex.install(base)
            } else {
                // A custom loader activity gets loadDex through lifecycle callbacks.
                // LoadDexActivity is excluded because its own onCreate already calls loadDex,
                // which avoids a second call.
                if (isCurrentProcess(processName) && activityClass != LoadDexActivity::class.java) {
                    application.registerActivityLifecycleCallbacks(
                        ActivityLoadDexCallbacks(
                            activityClass
                        )
                    )
                }
                Log.e(TAG, "MultiDex.install in process ${Process.myPid()}")
                MultiDex.install(base)
            }
        }
    }

    internal fun isCurrentProcess(processName: String): Boolean {
        // Substring match: ":athena_async_multiDex_load" matches
        // "com.app:athena_async_multiDex_load". A null process name gives false.
        return ProcessorUtils.getProcessName()?.contains(processName) ?: false
    }
    internal fun waitForLoadDex(context: Context?, activityClass: Class<*>) {
        val loadDexThread = LoadDexThread(context, activityClass, loadDexLock)
        loadDexThread.start()
        // 等待dex加载完之后notify
        synchronized(loadDexLock) {
            try {
                Log.e(TAG, "mLoadDexLock.wait() in process ${Process.myPid()}")
                // There is no timeout, so this blocks until LoadDexThread's handler calls notify;
                // an interruption is only logged.
                loadDexLock.wait()
            } catch (e: InterruptedException) {
                debugDefault(TAG, e.toString())
            }
        }
        Log.e(TAG, "mLoadDexLock notify in process ${Process.myPid()}")
        // Stops the helper thread's looper once the wait is over.
        loadDexThread.quit()
    }

}
/**
 * Calls loadDex when an activity of exactly activityClass is created; subclasses do not match the
 * equality check.
 */
internal class ActivityLoadDexCallbacks(private val activityClass: Class<*>) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (activity?.javaClass == activityClass) {
            LoadDexHelper.loadDex(activity)
        }
    }

    /**
     * The remaining lifecycle events need no handling.
     */
    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {

    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

}
