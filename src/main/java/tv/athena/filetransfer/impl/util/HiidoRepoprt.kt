/*
 * Singleton that sends file-transfer task events (start, success, failure) as custom-content
 * reports. initReporter must run first. It chooses, once, either a no-op reporter or one backed by
 * a new Hiido StatisAPI, and every report call goes through that choice. A report call made before
 * initReporter throws, because impl is lateinit.
 */
package tv.athena.filetransfer.impl.util

import logging.info
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisOption
import com.yy.hiidostatis.defs.StatisAPI
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.util.RuntimeInfo

object HiidoRepoprt {
    private val initialized = AtomicBoolean(false)
    private lateinit var impl: HiidoReporter
    var tag = "HiidoReport"

    fun initReporter() {
        // getAndSet lets only the first caller continue, even across threads; later calls log a
        // message and return.
        if (initialized.getAndSet(true)) {
            info(tag, "HiidoReport has init, please check!")
            return
        }
        // The property counts as true only when its text is "true" in any case; if it is absent or
        // holds any other value, the SDK reporter is used.
        val disabled: Boolean = System.getProperty("filetransfer.hiido.disabled")?.toBoolean() ?: false
        val reporter = if (disabled) HiidoReporterDisabled() else HiidoSdkReporter()
        reporter.init()
        impl = reporter
    }

    fun reportStartTask(isDownload: Boolean) {
        // The lazy delegate only delays building the string until the report line reads it.
        val content by lazy {
            if (isDownload) {
                "{FileTransfer:initTaskDownload}"
            } else {
                "{FileTransfer:initTaskUpload}"
            }
        }
        impl.reportCustomContent(0L, "FileTransfer", content)
    }

    fun reportTaskSuc(isDownload: Boolean) {
        val content by lazy {
            if (isDownload) {
                "{FileTransfer:taskSucDownload}"
            } else {
                "{FileTransfer:taskSucUpload}"
            }
        }
        impl.reportCustomContent(0L, "FileTransfer", content)
    }

    fun reportTaskFai(isDownload: Boolean) {
        val content by lazy {
            if (isDownload) {
                "{FileTransfer:taskFaiDownload}"
            } else {
                "{FileTransfer:taskFaiUpload}"
            }
        }
        impl.reportCustomContent(0L, "FileTransfer", content)
    }

    /**
     * Both methods have empty default bodies, so HiidoReporterDisabled needs no overrides and
     * drops every report.
     */
    private interface HiidoReporter {
        fun init() {

        }

        fun reportCustomContent(id: Long, content: String?, extern: String?) {

        }
    }

    private class HiidoReporterDisabled : HiidoReporter

    private class HiidoSdkReporter : HiidoReporter {
        private var statisApi: StatisAPI? = null

        override fun init() {
            val option = StatisOption()
            option.setAppkey("YOUR_HIIDO_APP_KEY")
            option.setAppId(RuntimeInfo.sAppContext.packageName)
            option.setFrom("FileTransferFrom")
            option.setVer(getVersion())
            // createNewStatisApi may return null, which leaves statisApi null and turns later
            // reports into no-ops.
            statisApi = HiidoSDK.instance().createNewStatisApi()?.also {
                it.init(RuntimeInfo.sAppContext, option)
            }
        }

        override fun reportCustomContent(id: Long, content: String?, extern: String?) {
            statisApi?.reportCustomContent(id, content, extern)
        }
    }

    /**
     * Catches any Throwable from the package lookup, logs it and returns "unknown" in its place.
     */
    private fun getVersion(): String {
        return try {
            RuntimeInfo.sAppContext.packageManager.getPackageInfo(RuntimeInfo.sAppContext.packageName, 0).versionName
        } catch (e: Throwable) {
            info(tag, e.toString())
            "unknown"
        }
    }
}
