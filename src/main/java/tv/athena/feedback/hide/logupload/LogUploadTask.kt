package tv.athena.feedback.hide.logupload

import com.ai.fly.base.crash.CrashReportUrls
import com.dralavo.commonutil.util.HashUtil
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import logging.Logger
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.Multipart
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

/**
 * Packs the log files and the feedback (FeedbackNyyValue as feedback.json) into one zip, and
 * uploads it through the file transfer to [uploadUrl]; the payload's sign is the MD5 of its data.
 */
internal class LogUploadTask(private val feedbackData: FeedbackData) {

    fun execute(): File {
        val value = FeedbackNyyValue.Companion.fromFeedbackData(feedbackData)
        value.sign = HashUtil.hash(value.data)
        val dir = File(RuntimeInfo.getAppContext().cacheDir, "feedback").apply { mkdirs() }
        val zip = File(dir, "feedback_${System.currentTimeMillis()}.zip")
        val part = File(dir, zip.name + ".part")
        ZipOutputStream(part.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("feedback.json"))
            out.write(value.toString().toByteArray())
            out.closeEntry()
            Axis.getService(ILogService::class.java)?.logFiles()?.forEach { file ->
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        part.renameTo(zip)
        Logger.info(TAG, "feedback packed: ${zip.name}")
        val info = UploadInfo(uploadUrl, arrayListOf(Multipart(zip.absolutePath, zip.name, "application/zip", "file")))
        Axis.getService(IFileTransferService::class.java)?.upload(info, callback)
        return zip
    }

    companion object {
        private const val TAG = "LogUploadTask"

        /** Where feedback goes: the remote config's crash_report_urls feedbackUrl, or its default. */
        val uploadUrl: String
            get() = (AppConfig.getConfigValue(CrashReportUrls.Key, CrashReportUrls::class.java, null) ?: CrashReportUrls()).feedbackUrl

        var callback: IFileTransferCallback? = null
    }
}
