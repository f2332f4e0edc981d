/*
 * Base Android application that sets up runtime info and crash reporting in attachBaseContext, and
 * may install multidex through LoadDexHelper. Only in the main process, onCreate configures
 * logging and schedules a deferred task. Subclasses supply the crash app id, the debug flag, the
 * multidex switch and the deferred work. RuntimeInfo is filled first, before crash start and
 * multidex install run.
 */
package tv.athena.platform

import android.app.Application
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import app.cache.CacheDirHelper
import app.log2.IntConstants
import log.errorWithThrowable
import log.infoLazy
import log.infof
import log.verbosef
import logging.ILogSink
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.ILogService
import tv.athena.platform.multidex.LoadDexActivity
import tv.athena.platform.multidex.LoadDexHelper
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.StringUtils2

abstract class BaseApplication : Application() {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, and delayTask
     * runs there.
     */
    private val mHandler = Handler()
    /**
     * Delay in milliseconds (5 seconds) between main-process onCreate and delayTask.
     */
    private val delayTime = 5000L

    companion object {
        const val TAG: String = "BaseApplication"
    }
    //Athena运行环境的信息
    fun setupRuntimeInfo() {
        // Order matters: setEnabled reads packageName and processName set earlier in this chain,
        // so enabled is true only when they are equal. A null process name is stored as an empty
        // string.
        RuntimeInfo
            .setAppContext(this)
            .setPackageName(this.packageName)
            .setProcessName(ProcessorUtils.getProcessName() ?: "")
            .setDebug(isDebugger())
            .setEnabled(StringUtils2.isEqual(RuntimeInfo.packageName, RuntimeInfo.processName))
    }
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before initCrash and the multidex install, so RuntimeInfo already holds the context
        // and process name when they run.
        setupRuntimeInfo()
        // crash
        initCrash()

        if (enableMultiDex()) {
            // LoadDexHelper.install does work only below Lollipop; it is skipped entirely when the
            // subclass disables multidex.
            LoadDexHelper.install(
                application = this,
                base = base,
                activityClass = getMultiDexActivity(),
                processName = getMultiDexProcess()
            )
        }
    }

    /** 负责加dex的activity */
    open fun getMultiDexActivity(): Class<*> {
        return LoadDexActivity::class.java
    }

    /** 负责加dex的进程名 */
    open fun getMultiDexProcess(): String {
        // A name with a leading colon marks an app-private process; isCurrentProcess matches this
        // value as a substring.
        return ":athena_async_multiDex_load"
    }
    // 支持异步加载dex
    abstract fun enableMultiDex(): Boolean
    open fun initCrash() {
        // Starts crash reporting only if Axis returns a service; the second argument is passed
        // empty.
        Axis.getService(ICrashService::class.java)?.start(crashAppId(), "")
    }
    abstract fun crashAppId(): String
    abstract fun isDebugger(): Boolean
    //初始化系统组件
    open fun initSdk() {

    }
    override fun onCreate() {
        super.onCreate()
        /**
         * 在每个进程启动时都会执行Application.onCreate(),
         * 这里使用Application.onCreate()方法启动一些其他框架，如Athena等，
         * 需要判断当前是否处于主进程，否则就会重复执行多次，甚至可能出现奇怪问题。
         */
        if (TextUtils.equals(packageName, ProcessorUtils.getProcessName())) {
            initService()
            //延迟加载
            mHandler.postDelayed({ delayTask() }, delayTime)
            infoLazy(TAG) {
                "log init finished" }
        }
    }

    /**
     * 初始化Service
     */
    open fun initService() {
        // The log path is the tv.athena.log cache location and the level is IntConstants.second.
        // Nothing is applied if the log service or its config is missing.
        if (userLogDefaultConfig()) {
            // log
            val logConfig =
                Axis.getService(ILogService::class.java)?.config()?.let {
                    logConfig ->
                    val baseDir = CacheDirHelper.getCacheFile(this, false, "tv.athena.log").absolutePath
                    logConfig.logPath(baseDir)?.logLevel(IntConstants.second)
                }
            logConfig?.apply()
        }

        // Routes logging.Logger calls to the sink below, whether or not the default log config was
        // applied.
        logging.Logger.instance.delegate = Logger()
    }

    abstract fun delayTask()

    /**
     * 如果不需要log，则子类重写，返回false
     */
    open fun userLogDefaultConfig(): Boolean {
        return true
    }

    /**
     * log实现类
     */
    class Logger : ILogSink {
        override fun i(tag: String, format: String, vararg args: Any?) {
            infof(tag, format, *args)
        }

        override fun v(tag: String, format: String, vararg args: Any?) {
            verbosef(tag, format, *args)
        }

        override fun error(tag: String, format: String, e: Throwable?, vararg args: Any) {
            errorWithThrowable(tag, format, e, *args)
        }

    }
}
