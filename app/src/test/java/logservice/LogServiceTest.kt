package logservice

import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService

@RunWith(RobolectricTestRunner::class)
// test-only: the real Application sets the debug level (logLevel(second)) and logs its own start into these 100-byte files
@Config(application = android.app.Application::class)
class LogServiceTest {
    @Test
    fun facadesWriteThroughTheServiceIntoLogFiles() {
        val dir = Files.createTempDirectory("klog").toFile()
        val service = Axis.getService(ILogService::class.java)!!
        service.config().logPath(dir.absolutePath)?.singleLogSize(100)?.apply()

        app.log2.info("LogServiceTest", "first line")
        logging.Logger.warn("LogServiceTest", "second line")
        service.flushBlocking(2000)
        log.infof("LogServiceTest", "line %d", 3)
        app.log2.debug("LogServiceTest", "below the level in force")
        service.flushBlocking(2000)

        val files = service.logFiles()
        assertEquals(dir.absolutePath, service.logDir())
        // 100 bytes a file: the first two lines were rolled into a zip
        assertTrue(files.any { it.name.endsWith(".zip") })
        val text = files.filter { it.name.endsWith(".txt") }.joinToString { it.readText() }
        assertTrue(text, text.contains("I/LogServiceTest: line 3"))
        assertTrue(!text.contains("below the level"))
    }
}
