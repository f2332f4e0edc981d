/*
 * Checks that a started crash service writes an uncaught exception to the log and then passes the
 * same throwable to the handler that was installed before start.
 */
package tv.athena.crash

import java.nio.file.Files
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.ILogService

@RunWith(RobolectricTestRunner::class)
class CrashServiceTest {
    @Test
    fun startedServiceLogsACrashAndPassesItOn() {
        val dir = Files.createTempDirectory("klog").toFile()
        // Logs go to a temp dir so they can be read back; 1 shl 22 caps each file at 4,194,304
        // bytes.
        Axis.getService(ILogService::class.java)!!.config().logPath(dir.absolutePath)?.singleLogSize(1 shl 22)?.apply()
        var passedOn: Throwable? = null
        // Installed before start, so this is the handler the crash service must pass the crash on
        // to; it records the throwable.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }

        Axis.getService(ICrashService::class.java)!!.start("1", "")
        val crash = IllegalStateException("boom")
        // The default handler is now the crash service's, and calling it directly simulates a
        // crash without ending the thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, passedOn)
        val text = dir.listFiles()!!.joinToString { it.readText() }
        // The joined log text doubles as the failure message; "1" is the app id given to start.
        assertTrue(text, text.contains("E/CrashService: crash of app 1") && text.contains("boom"))
    }
}
