/*
 * Drives a six-input template under Robolectric, one input after another on the same editor. Each
 * step goes through answer, which taps a row of the input container and feeds a result back to the
 * activity that the tap started. All steps share the template dir and the player's sky timeline.
 * The video steps read clip order off the timeline, and the other steps poll files in the dir. The
 * final export checks both the cropped clip and the music segments file written along the way, so
 * the steps depend on their order. A second test checks lyric tag parsing alone, with no server or
 * editor.
 */
package com.ai.material.videoeditor3

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.wav
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import com.yy.bimodule.resourceselector.resource.MediaPickerImpl
import lyric.LyricUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.time.Duration

/** Each input of a template takes its value (lyric, music, multi-image, video, multi-video, effect) into the template and its preview. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EachInputTest {
    private lateinit var server: StandInServer
    /**
     * It is set by eachInputTest before any helper runs, and answer, file and png all dereference
     * it.
     */
    private lateinit var editor: MaterialEditActivity

    @After
    fun tearDown() { if (::server.isInitialized) server.stop() }

    /** Taps [id] (0: the input itself) in input [index], answers the activity it starts with [data]; the started intent. */
    private fun answer(index: Int, id: Int, data: Intent): Intent {
        val container = editor.editor!!.inputFragment!!.view!!.findViewById<ViewGroup>(R.id.input_container)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // taps closer than 500 ms are ignored
        container.getChildAt(index).let { if (id == 0) it else it.findViewById<View>(id) }.performClick()
        // This reads the next started-for-result activity, so the tap must have started one. If it
        // did not, the read gives null and the following line fails.
        val started = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, data)
        return started.intent
    }

    /**
     * Writes plain text under a media file name, because the steps compare only contents and
     * paths.
     */
    private fun file(name: String, text: String) = File(editor.cacheDir, name).apply { writeText(text) }

    private fun png(name: String) = File(editor.cacheDir, name).apply {
        // Writes a blank 40x30 PNG; the multi-image step only checks that the slot files appear.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun uris(vararg files: File) = Intent().apply {
        // The first file becomes the ClipData's initial item and the rest are added in order, as a
        // multi-select pick returns them. An empty files array makes files[0] throw.
        clipData = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
    }

    @Test
    fun eachInputTakesItsValue() {
        server = startStandIn()
        // Waiting for all six rows keeps the indexes 0 to 5 used below valid.
        editor = openTemplate("tpl_inputs_04") { it.editor?.inputFragment?.view?.findViewById<ViewGroup>(R.id.input_container)?.childCount == 6 }
        val dir = editor.templateDir!!
        // The timeline is fetched once, so the later awaits pass only if the editor changes this
        // object's clip list rather than replacing the timeline.
        val timeline = (editor.editor!!.childFragmentManager.findFragmentByTag("video_player_fragment") as VideoPlayerFragment).getTimeline().skyTimeline

        // The lyric screen's result carries a list of OfLrcInfo under CONTENT, and the edited line
        // must reach lyric0.json.
        val lyric = answer(0, R.id.value_et, Intent().putParcelableArrayListExtra("CONTENT", arrayListOf(OfLrcInfo().apply { text = "new line" })))
        assertEquals(InputLyricActivity::class.java.name, lyric.component?.className)
        await { File(dir, "lyric0.json").readText().contains("new line") }

        // the music input opens the music store, which returns the picked track and its clip
        val song = MusicItem().apply { name = "song"; musicPath = wav(File(editor.cacheDir, "song.wav"), 1).path; musicClipPath = file("song_clip.wav", "picked clip").path }
        // The result carries the MusicItem under music_info. Its musicClipPath, not its musicPath,
        // is what must end up as music0.wav.
        val store = answer(1, R.id.choose_image, Intent().putExtra("music_info", song))
        assertEquals(MusicStoreActivity::class.java.name, store.component?.className)
        await { File(dir, "music0.wav").let { it.isFile && it.readText() == "picked clip" } }
        // Right after a pick, the segments file holds an empty list.
        await { File(dir, "music0.segments.json").readText() == "{\"segments\":[]}" }
        // cleared, the template's music comes back, and its beat segments stay to the export
        editor.editor!!.inputFragment!!.view!!.findViewById<ViewGroup>(R.id.input_container).getChildAt(1).findViewById<View>(R.id.clear_tv).performClick()
        // After the clear, music0.wav holds the template's own music content again.
        await { File(dir, "music0.wav").readText() == "template music" }

        answer(2, 0, uris(png("a.png"), png("b.png")))
        await { File(dir, "slot0.png").isFile && File(dir, "slot1.png").isFile }

        val picked = file("clip.mp4", "picked clip")
        // Once the pick is answered, the video input starts a second activity, the cropper, which
        // is read off the editor straight away.
        val crop = answer(3, R.id.choose_tv, Intent().setData(Uri.fromFile(picked))).let { shadowOf(editor).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_EDIT, crop.intent.action)
        // the cropper reads the clip through the file provider, with a read grant
        assertEquals("picked clip", editor.contentResolver.openInputStream(crop.intent.data!!)!!.reader().use { it.readText() })
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, crop.intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The result must carry the same EXTRA_OUTPUT path the cropper was given, so the test
        // writes there itself and returns that path.
        val cropped = File(crop.intent.getStringExtra(MediaPickerImpl.EXTRA_OUTPUT)!!).apply { writeText("cropped clip") }
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(MediaPickerImpl.EXTRA_OUTPUT, cropped.path))
        // The cropped file becomes the first clip on the timeline.
        await { timeline.clips[0].path == cropped.path }

        val parts = arrayOf(file("p0.mp4", "first part"), file("p1.mp4", "second part"))
        answer(4, 0, uris(*parts))
        // The multi-video parts follow the cropped clip, in pick order.
        await { timeline.clips.map { it.path } == listOf(cropped.path) + parts.map { it.path } }

        val container = editor.editor!!.inputFragment!!.view!!.findViewById<ViewGroup>(R.id.input_container)
        // The effect input opens an AlertDialog list rather than an activity, so its choice is
        // made by clicking row 1 of that list.
        container.getChildAt(5).findViewById<View>(R.id.value_tv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)
        await { File(dir, "effect0.txt").let { it.isFile && it.readText() == "cool" } }

        editor.findViewById<View>(com.ai.fly.R.id.material_edit_export).performClick()
        await { editor.exportedFile != null }
        // The exported file must carry the cropped clip's content, not the template clip's.
        assertEquals("cropped clip", editor.exportedFile!!.readText())
        // The empty list written after the music pick must read [0.5] by export time.
        assertEquals("{\"segments\":[0.5]}", File(dir, "music0.segments.json").readText())
    }

    @Test
    fun lyricLineTagWithoutHundredthsKeepsItsSeconds() {
        // The second tag, [01:05], has no hundredths but must still parse as 65 seconds. The
        // roll-type and ori tags produce no lines.
        val lrc = File.createTempFile("song", ".lrc").apply { writeText("[roll-type:1]\n[ori:start]\n[00:01.50]one\n[01:05]two\n[ori:end]\n") }
        // Each line ends where the next one starts, so "one" spans 1500 to 65000 ms. "two" has no
        // successor, so it gets end 0.
        assertEquals("""[{"start":1500,"end":65000,"text":"one"},{"start":65000,"end":0,"text":"two"}]""", LyricUtils.oflrcWithLyric(lrc.path, 0, 0))
    }
}
