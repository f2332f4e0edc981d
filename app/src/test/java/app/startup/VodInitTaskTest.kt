package app.startup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.base.service.StandInRule
import com.ai.fly.biz.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start tasks on the launcher's first activity: VodInitTask opens the video cache and empties it of old files. */
@RunWith(RobolectricTestRunner::class)
class VodInitTaskTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun launcherStartEmptiesTheVideoCache() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val old = File(app.cacheDir, ".vflyVideo/old.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, launch).create()
        assertFalse(old.exists())
        assertTrue(old.parentFile!!.isDirectory)
    }
}
