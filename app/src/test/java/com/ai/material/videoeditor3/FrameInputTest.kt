/*
 * Drives the sequence frame input of a single-input template under Robolectric with native
 * graphics, so bitmaps really encode and decode. Frames are told apart by colour. Each picked
 * image or video frame is a solid 40x30 bitmap, and colorOf decodes the centre pixel of frame0 to
 * frame2. The local pick helper taps the input and answers the started picker. For a video pick,
 * the editor then starts a cropper, and the test fills and answers that cropper's output path.
 * Robolectric's media retriever shadow supplies the cut video's duration and one frame per second.
 */
package com.ai.material.videoeditor3

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.yy.bimodule.resourceselector.resource.MediaPickerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.time.Duration

/** The sequence frame input: refused while empty; picked images, then the frames taken from a picked and cut video, become the template's frame files. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameInputTest {
    private lateinit var server: StandInServer

    @After
    fun tearDown() = server.stop()

    /**
     * The bitmaps are solid colour, so any pixel gives the colour.
     */
    private fun bitmap(color: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Returns null for a missing or undecodable file. Pixel (20, 15) is the centre of a 40x30
     * image.
     */
    private fun colorOf(file: File) = if (file.isFile) BitmapFactory.decodeFile(file.path)?.getPixel(20, 15) else null

    @Test
    fun frameInputTakesImagesAndVideoFrames() {
        server = startStandIn()
        // Waiting for exactly one row makes index 0 the frame input.
        val editor = openTemplate("tpl_pro_03") { it.editor?.inputFragment?.view?.findViewById<ViewGroup>(R.id.input_container)?.childCount == 1 }
        val inputs = editor.editor!!.inputFragment!!
        // These are frame0.png to frame2.png in the template dir, one for each picked image or
        // video frame.
        val frames = (0..2).map { File(editor.templateDir!!, "frame$it.png") }
        /** Taps the input (taps closer than 500 ms are ignored), answers the picker with [data]. */
        fun pick(data: Intent) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            inputs.view!!.findViewById<ViewGroup>(R.id.input_container).getChildAt(0).performClick()
            shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        }

        // An export tapped with no frames picked shows the input's tip, and the validity check
        // reports false.
        editor.findViewById<View>(com.ai.fly.R.id.material_edit_export).performClick()
        assertEquals("Pick the frames", ShadowToast.getTextOfLatestToast())
        assertFalse(inputs.checkInputValuesValidity(false))

        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
        val images = colors.mapIndexed { i, c -> File(editor.cacheDir, "p$i.png").apply { outputStream().use { bitmap(c).compress(Bitmap.CompressFormat.PNG, 100, it) } } }
        pick(Intent().apply { clipData = ClipData.newRawUri("", Uri.fromFile(images[0])).apply { images.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } } })
        // Images map to frames in pick order: red, green, blue.
        await { frames.map(::colorOf) == colors }
        assertTrue(inputs.checkInputValuesValidity(false))

        // This pick returns one video file as a data Uri, and the editor answers it by starting a
        // cropper with ACTION_EDIT.
        pick(Intent().setData(Uri.fromFile(File(editor.cacheDir, "clip.mp4").apply { writeText("picked clip") })))
        val crop = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_EDIT, crop.action)
        val cut = File(crop.getStringExtra(MediaPickerImpl.EXTRA_OUTPUT)!!).apply { writeText("cut clip") }
        val shades = listOf(Color.YELLOW, Color.CYAN, Color.MAGENTA)
        // A 3000 ms duration with frames at 0, 1 and 2 seconds (times in microseconds) gives three
        // distinct shades for the three frame files.
        ShadowMediaMetadataRetriever.addMetadata(cut.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        shades.forEachIndexed { i, c -> ShadowMediaMetadataRetriever.addFrame(cut.path, i * 1_000_000L, bitmap(c)) }
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(MediaPickerImpl.EXTRA_OUTPUT, cut.path))
        // The video's frames replace the earlier images in the same frame files.
        await { frames.map(::colorOf) == shades }
        // The extracted frames are also kept under vframe, numbered from 001.
        assertEquals(listOf("001.png", "002.png", "003.png"), File(editor.templateDir!!, "vframe").list()!!.sorted())
    }
}
