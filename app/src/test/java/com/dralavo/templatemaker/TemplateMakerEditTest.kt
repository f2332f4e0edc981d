/*
 * Runs one whole edit session in TemplateMakerActivity. It registers size and duration for a
 * 5000-byte background file with ShadowMediaMetadataRetriever and writes a 200x100 PNG as the
 * effect's input, then starts the maker through TemplateMakerLauncher and builds the activity from
 * the intent it started. The test checks that the preview plays the background with one filter on
 * the picture, then drags and pinches the adjust view with built MotionEvents and reads the
 * filter's matrix after each step. Last it sets music and exports with done, comparing the
 * exported bytes to the background's.
 */
package com.dralavo.templatemaker

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.MotionEvent
import android.view.View
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.templatemaker.bean.EffectConfig
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.post.asVideo
import com.dralavo.templatemaker.post.done
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.TMAdjustView
import com.dralavo.templatemaker.ui.editpanel.preview.TmVideoPlayerFragment
import com.ycloud.gpuimagefilter.utils.p_2
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The maker's preview plays the background with the input's effect; the adjust view moves and scales it; music; done exports. */
@RunWith(RobolectricTestRunner::class)
class TemplateMakerEditTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Builds one MotionEvent from coordinate pairs: xy holds x0, y0, x1, y1 and so on, giving n =
     * xy.size / 2 pointers with ids 0 to n-1 in order; for example (10f, 20f, 50f, 20f) sends two
     * pointers, and an odd count drops the last value.
     */
    private fun touch(view: TMAdjustView, action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        // The event is dispatched straight to the view, with down and event times 0, so nothing
        // waits on the looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun previewsAdjustsAndExportsTheSession() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.setContext(app)
        val video = File(app.cacheDir, "bg.mp4").apply { writeBytes(ByteArray(5000) { it.toByte() }) }
        // The file's bytes are a counting pattern, so width 720, height 1280 and 3 s come only
        // from these registered values.
        listOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "720", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1280",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "3000").forEach { ShadowMediaMetadataRetriever.addMetadata(video.path, it.first, it.second) }
        val picture = File(app.cacheDir, "me.png").apply { outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        TemplateMakerLauncher.start(host, TemplateSessionConfig.Builder(77, video.path)
            .addEffectConfig(EffectConfig.Builder().setInputPath(picture.path).setInputType(1).build()).build())
        // Building from the intent the launcher started hands the maker the config exactly as the
        // launcher packed it.
        val maker = Robolectric.buildActivity(TemplateMakerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        val player = maker.preview.childFragmentManager.findFragmentById(R.id.tmVideoPlayerFragment) as TmVideoPlayerFragment
        val adjust = maker.findViewById<TMAdjustView>(R.id.adjustView)
        // Waits until playback has begun and the adjust view has selected a layer for the effect.
        await { player.isPlaying() && adjust.selectedLayer != null }
        assertEquals(video.path, player.getVideoPath())
        val group = player.vFilterGroup
        // single: the one effect config is expected to give exactly one filter.
        val id = group.filterIds.single()
        assertEquals(picture.path, group.getFilter(id))
        // The inner matrix: [scaleX, skew, translateX, skew, scaleY, translateY, ...] in video pixels.
        fun inner() = JSONObject((group.getFilterConf(id)[8] as Map<*, *>)[p_2.w] as String).getJSONArray("inner")
        // Before any touch, translateX and scaleX are both 360, half the 720-pixel video width,
        // within 0.5.
        assertEquals(360.0, inner().getDouble(2), 0.5)
        assertEquals(360.0, inner().getDouble(0), 0.5)

        val layer = adjust.selectedLayer!!
        // Gestures start at the layer's centre so the down lands on it.
        val (x, y) = layer.centerX to layer.centerY
        touch(adjust, MotionEvent.ACTION_DOWN, x, y)
        // One finger moves 30 px right: a drag.
        touch(adjust, MotionEvent.ACTION_MOVE, x + 30, y)
        // A second pointer goes down 50 px right of the first, with index 1 shifted into the
        // action.
        touch(adjust, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 30, y, x + 80, y)
        // The second pointer moves to 100 px from the first, doubling the span from 50 to 100.
        touch(adjust, MotionEvent.ACTION_MOVE, x + 30, y, x + 130, y)
        touch(adjust, MotionEvent.ACTION_UP, x + 30, y)
        // The drag moved translateX above 380, and the doubled span doubled scaleX from 360 to
        // about 720.
        assertTrue(inner().getDouble(2) > 380)
        assertEquals(720.0, inner().getDouble(0), 1.0)

        val music = File(app.cacheDir, "music.mp3").apply { writeBytes(ByteArray(100)) }
        // The music path is expected to reach the player's audio filter unchanged.
        maker.preview.setBackgroundMusic(music)
        assertEquals(music.path, player.audioFilter!!.musicPath)

        // Done exports the session's video (into the share's folder), then posts it and offers the share.
        val exported = maker.done()!!.asVideo()
        await { maker.findViewById<View>(R.id.shareRv).visibility == View.VISIBLE }
        // Byte for byte equal: exporting this session copies the background unchanged.
        assertEquals(video.readBytes().toList(), exported.readBytes().toList())
    }
}
