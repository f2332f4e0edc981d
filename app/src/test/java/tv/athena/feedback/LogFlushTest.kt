package tv.athena.feedback

import com.ai.fly.base.service.await
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.common.feedback.flush.LogFlushRegistry
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
class LogFlushTest {
    @Test
    fun feedbackFlushesTheLogAndPacksItWithThePayload() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.setAppContext(app)
        val logDir = Files.createTempDirectory("klog").toFile()
        Axis.getService(ILogService::class.java)!!.config().logPath(logDir.absolutePath)?.singleLogSize(1 shl 22)?.apply()
        val task = LogFlushTask(FeedbackData("video export fails", "me@mail.test", "10"))
        LogFlushRegistry.instance.setLastTask(task)

        task.flushLogs()
        val dir = File(app.cacheDir, "feedback")
        await { !dir.listFiles { f -> f.name.endsWith(".zip") }.isNullOrEmpty() }

        ZipFile(dir.listFiles { f -> f.name.endsWith(".zip") }!!.single()).use { zip ->
            val payload = zip.getInputStream(zip.getEntry("feedback.json")).reader().readText()
            assertTrue(payload, payload.contains("\"reportType\":\"UFB\"") && payload.contains("video export fails"))
            val log = zip.entries().toList().filter { it.name.endsWith(".txt") }
                .joinToString { zip.getInputStream(it).reader().readText() }
            assertTrue(log, log.contains("LogFlushTask"))
        }
    }
}
