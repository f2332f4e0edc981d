/*
 * Sets a video wallpaper through the WallpaperService that Axis returns. It then creates
 * VideoWallpaperService's engine, walks it through surface creation and visibility, and checks its
 * MediaPlayer against screen and phone-state broadcasts. The main looper is idled after each
 * broadcast so the receivers run before the assertion. The same player instance is checked
 * throughout, and its volume stays at the 0.5 given when the wallpaper was set.
 */
package com.ai.wallpaper

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import com.ai.wallpaper.service.VideoWallpaperService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import tv.athena.core.axis.Axis

/** The live wallpaper plays the video chosen through WallpaperService, pauses with the screen and a call, and resumes. */
@RunWith(RobolectricTestRunner::class)
class VideoWallpaperTest {
    @Test
    fun playsTheChosenVideoAndFollowsTheScreen() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The file only has to exist. Its 1024 zero bytes are not read as video, because the
        // shadow player takes its media info from the provider below.
        val video = File(app.filesDir, "wallpaper.mp4").apply { writeBytes(ByteArray(1024)) }
        // Every data source reports a 10 000 ms duration, so setting the video as the shadow
        // player's source does not fail.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        Axis.getService(WallpaperService::class.java)!!.setVideoWallpaper(app, video.path, 0.5f)

        val service = Robolectric.buildService(VideoWallpaperService::class.java).create().get()
        val engine = service.onCreateEngine() as VideoWallpaperService.VideoEngine
        val holder = SurfaceView(app).holder
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        // Engine.isVisible() reports this private field. Setting it by reflection makes the engine
        // count as visible when onVisibilityChanged(true) runs.
        android.service.wallpaper.WallpaperService.Engine::class.java.getDeclaredField("mReportedVisible").apply { isAccessible = true }.setBoolean(engine, true)
        engine.onVisibilityChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        val player: MediaPlayer = engine.mediaPlayer
        assertTrue(player.isPlaying && player.isLooping)
        assertEquals(0.5f, shadowOf(player).leftVolume)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.isPlaying)
        // Both screen-on and user-present are sent before the check, so the test does not tell
        // which of them resumes playback.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPlaying)

        val call = Intent("android.intent.action.PHONE_STATE")
        // A ringing phone-state broadcast pauses playback, as screen-off does, and the idle state
        // below resumes it.
        app.sendBroadcast(Intent(call).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.isPlaying)
        app.sendBroadcast(Intent(call).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPlaying)
        assertEquals(0.5f, shadowOf(player).leftVolume)
    }
}
