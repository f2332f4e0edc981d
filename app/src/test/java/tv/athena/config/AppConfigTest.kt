/*
 * Checks the config manager end to end against a local server: a listener added before init for
 * one key must get the fetched value "3" once, the getters must return the fetched values, and the
 * configs must be saved to a cache file under the storage dir. Each test instance runs its server
 * in a fresh temp folder, and tearDown stops it after each test.
 */
package tv.athena.config

import com.ai.fly.base.service.await
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import app.settings.KeyChangedListener
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    /**
     * Port 0 lets the system pick a free port, and server.url() hands that address to init.
     */
    private val server = StandInServer.start(0, Files.createTempDirectory("stand-in").toFile())

    @After
    fun tearDown() = server.stop()

    @Test
    fun fetchesConfigsNotifiesListenersAndKeepsTheCache() {
        val context = RuntimeEnvironment.getApplication()
        RuntimeInfo.setAppContext(context)
        // the refresh throttle counts from boot, which a fresh Robolectric clock has just passed
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 120_000)
        // Moves the main looper's clock two minutes on and runs the tasks due in that time, so
        // uptime advances along with the wall clock set above.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2))
        val changed = mutableListOf<String>()
        // Added before init, so the first fetch itself has to trigger it; the list records every
        // value it receives.
        AppConfig.addConfigListener("config_watermark_free_times", object : KeyChangedListener {
            override fun keyChanged(value: String) {
                changed.add(value)
            }
        })

        AppConfig.init("mvbit", server.url())
        // The fetch runs asynchronously, so the test polls until the listener has fired.
        await { changed.isNotEmpty() }

        // Exactly one notification carrying "3": a repeated call or another string fails here.
        assertEquals(listOf("3"), changed)
        assertEquals(3, AppConfig.getInt("config_watermark_free_times", 0))
        assertEquals("aliyun", AppConfig.getString("cloud_brand", ""))
        val cache = File(StorageUtils.getStorageDir(context), "config/config_mvbit.dat")
        // The cache may be written after the listener fires, so it is awaited on its own; the file
        // name carries the bss code passed to init.
        await { cache.length() > 0 }
        assertTrue(cache.exists())
    }

}
