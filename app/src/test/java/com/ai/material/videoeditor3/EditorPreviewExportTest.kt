/*
 * Opens a text template through its entry under Robolectric and checks, in one test, the player's
 * playback state and the gate on export. The player fragment is found by its tag inside the editor
 * fragment. Its timeline is read for the preview clip and, after export, for the effects left on
 * it. The main looper is idled after taps so that posted work such as toasts and surface callbacks
 * runs before the assertions.
 */
package com.ai.material.videoeditor3

import android.app.Activity
import android.os.Looper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.ai.fly.R
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.skymedia.SkyApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/**
 * A template opened from its entry previews on the player; its export is refused while the name is empty, and once
 * it is typed the export writes the video with the watermark on.
 */
@RunWith(RobolectricTestRunner::class)
class EditorPreviewExportTest {
    private lateinit var server: StandInServer

    @After
    fun tearDown() = server.stop()

    @Test
    fun previewPlaysAndExportWritesTheVideoWithTheWatermark() {
        server = startStandIn()
        val editor = openTemplate("tpl_text_01")

        val player = editor.editor!!.childFragmentManager.findFragmentByTag("video_player_fragment") as VideoPlayerFragment
        // Once playback has started, the template's timeline reports 3000 ms.
        await { player.isPlaying() }
        assertEquals(3000, player.timeLineDurationMs)
        // paused, the preview stays paused when its surface goes and comes back (as in the background)
        player.pause()
        val surface = player.view!!.findViewById<View>(com.ai.material.videoeditor3.R.id.skyEditPlayerView)
        (surface.parent as ViewGroup).apply { val at = indexOfChild(surface); removeView(surface); addView(surface, at) }
        // Idling lets the detach and attach callbacks run before the check that playback stayed
        // paused.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.isPlaying())
        // The preview clip is the template's own video.mp4.
        assertEquals(File(editor.templateDir, "video.mp4").path, player.getTimeline().skyTimeline.clips[0].path)

        // The template's name is still empty: the export is refused with the input's tip.
        editor.findViewById<View>(R.id.material_edit_export).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Type a name", ShadowToast.getTextOfLatestToast())
        // A refused export leaves exportedFile null.
        assertEquals(null, editor.exportedFile)

        val input = editor.editor!!.inputFragment!!.view!!.findViewById<ViewGroup>(com.ai.material.videoeditor3.R.id.input_container).getChildAt(0)
        input.findViewById<View>(com.ai.material.videoeditor3.R.id.value_et).performClick()
        val text = shadowOf(editor).nextStartedActivityForResult
        // The entry screen answers with the name under CONTENT, and text0.txt must then hold it.
        shadowOf(editor).receiveResult(text.intent, Activity.RESULT_OK, Intent().putExtra("CONTENT", "Anna"))
        await { File(editor.templateDir, "text0.txt").readText() == "Anna" }

        editor.findViewById<View>(R.id.material_edit_export).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val timeline = player.getTimeline().skyTimeline
        await { editor.exportedFile != null }
        // The watermark is the Orange effect with no name. During export it carried the template
        // id as its text.
        val watermark = timeline.exportedEffects.filter { it.effectClassName == SkyApi.OrangeEffectClassName && it.name == null }
        assertEquals(mapOf("0:Text" to "Search ID:tpl_text_01"), watermark.single().params["ofParam"])
        assertEquals("template clip", editor.exportedFile!!.readText())
        // After export the watermark is gone from the live effect list, while the named text0
        // effect stays.
        assertFalse(timeline.effects.any { it.effectClassName == SkyApi.OrangeEffectClassName && it.name == null })
        assertTrue(timeline.effects.any { it.name == "text0" })
    }
}
