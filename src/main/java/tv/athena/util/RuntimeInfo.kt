/*
 * Holds process-wide settings and the application Context in one object. Each setter stores its
 * value and returns the object so calls can be chained. The context is lateinit, so getAppContext
 * and appContext throw until setAppContext has run.
 */
package tv.athena.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * 应用运行时信息
 *
 */
@SuppressLint("StaticFieldLeak")
object RuntimeInfo {

    /**
     * 运行所在环境：dev（测试环境），pro（正式环境），默认为 pro
     */
    @JvmField
    var isDebug: Boolean = false

    /**
     * 平台是否可用，默认为true
     */
    @JvmField
    var isEnabled: Boolean = true

    /**
     * 应用的包名
     */
    @JvmField
    var packageName: String = ""

    /**
     * 当前进程名称
     */
    @JvmField
    var processName: String? = ""

    /**
     * Must be set before anything reads it, including NetworkUtils' initializer.
     */
    lateinit var sAppContext: Context

    @JvmStatic
    fun getAppContext(): Context {
        return sAppContext
    }

    /** The same context, for property syntax. */
    val appContext: Context
        /**
         * Renames the JVM getter to appContext, since its default name getAppContext would clash
         * with the function above.
         */
        @JvmName("appContext") get() = sAppContext

    /**
     * 设置 Applicaiton Context。
     */
    fun setAppContext(context: Context): RuntimeInfo {
        sAppContext = context
        return this
    }

    /**
     * 设置运行所在环境：dev（测试环境），pro（正式环境），默认为 pro
     */
    fun setDebug(debug: Boolean): RuntimeInfo {
        isDebug = debug
        return this
    }

    /**
     * 设置平台是否可用
     */
    fun setEnabled(enabled: Boolean): RuntimeInfo {
        isEnabled = enabled
        return this
    }

    /**
     * 设置应用的包名
     */
    fun setPackageName(packageName: String): RuntimeInfo {
        this.packageName = packageName
        return this
    }

    /**
     * 设置当前进程名称
     */
    fun setProcessName(processName: String): RuntimeInfo {
        this.processName = processName
        return this
    }
}
