/*
 * Calls VideoPlayerViewModel.exportVideo directly on a hand-built timeline, without opening the
 * editor. The material id is put in prefs and the editor service is initialised first, because the
 * watermark text checked later carries that id. An anonymous SkyTimeline subclass records the
 * Orange effect's params at the moment export starts and then defers to the real export. This lets
 * the test see the watermark as it was during export and check that the timeline holds no effects
 * afterwards.
 */
package com.ai.material.videoeditor3

import com.ai.fly.base.service.await
import com.ai.material.IVideoEditor3Service
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerViewModel
import com.dralavo.commonutil.util.PrefsUtil
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTimeline
import export.ExportCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import java.io.File
import java.nio.file.Files

/** Export: the editor set up by its entry exports the timeline to a file, with the watermark on while it exports. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    @Test
    fun exportWritesTheVideoWithTheWatermark() {
        val app = RuntimeEnvironment.getApplication()
        PrefsUtil.putString("key_material_id", "tpl_text_01")
        Axis.getService(IVideoEditor3Service::class.java)!!.init()

        val dir = Files.createTempDirectory("export").toFile()
        // The file holds 50,000 bytes, and the exported file must equal them byte for byte.
        val clip = File(dir, "video.mp4").apply { writeBytes(ByteArray(50_000) { it.toByte() }) }
        var watermarkText: Any? = null
        val timeline = object : SkyTimeline() {
            override fun exportVideoAsync(path: String, params: SkyEncodingParams, callback: SkyEncodingCallback) {
                // single() requires exactly one Orange effect on the timeline at the moment export
                // starts.
                watermarkText = effects.single { it.effectClassName == SkyApi.OrangeEffectClassName }.params["ofParam"]
                super.exportVideoAsync(path, params, callback)
            }
        }
        timeline.clips.add(com.yy.skymedia.SkyClip().apply { path = clip.path })
        timeline.duration = 13.0

        var result: File? = null
        val progress = mutableListOf<Int>()
        val out = File(dir, "out/export.mp4")
        // onError and onCancelExport call error(), so a failed or cancelled export throws instead
        // of quietly leaving result null.
        VideoPlayerViewModel(app).exportVideo(timeline, out, SkyEncodingParams(), true, object : ExportCallback {
            override fun onProgress(p: Int) { progress.add(p) }
            override fun onSuccess(destFile: File) { result = destFile }
            override fun onError(code: Int, msg: String) = error("export failed $code")
            override fun onPreExport() {}
            override fun onCancelExport() = error("cancelled")
        })
        await { result != null }

        assertEquals(out, result)
        assertArrayEquals(clip.readBytes(), out.readBytes())
        assertEquals(mapOf("0:Text" to "Search ID:tpl_text_01"), watermarkText)
        // After success the timeline holds no effects, so the watermark added for export has been
        // taken off again.
        assertTrue(timeline.effects.isEmpty())
        // The last progress report must be 100.
        assertEquals(100, progress.last())
    }
}
