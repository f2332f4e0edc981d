/*
 * Drives the pro editor's view models in one test, against the server held by the JUnit rule.
 * Categories load first, then the sticker effect list. The list's first item is downloaded, and
 * that item is then posted with a video. Each step uses await to poll a LiveData value or an item
 * field rather than waiting on a callback. Later steps reuse the item and the zip path that
 * earlier steps produced. The metadata and frame registered on Robolectric's media retriever
 * shadow give the post step a size, a duration and a frame to read.
 */
package com.ai.material.pro

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.ProEditPostViewModel
import com.ai.material.pro.ui.panel.ProEffectListViewModel
import com.ai.material.pro.ui.panel.ProEffectMainViewModel
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.ProDownloadService
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The pro editor's server side: categories and effects from the stand-in server, an effect's download, and the post of a pro edit. */
@RunWith(RobolectricTestRunner::class)
class ProEffectsTest {
    /**
     * The server is read through a getter, so each use asks the rule for its server at that moment
     * rather than at construction.
     */
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun listsCategoriesAndEffectsDownloadsOneAndPostsTheEdit() {
        val main = ProEffectMainViewModel(app)
        main.loadEffectCategory()
        await { main.effectCategoryRsp.value != null }
        assertEquals(listOf("sticker", "text", "filter"), main.effectCategoryRsp.value!!.data!!.map { it.type })

        val list = ProEffectListViewModel(app)
        list.loadEffectList("sticker", 1)
        await { list.effectList.value?.isNotEmpty() == true }
        assertEquals(listOf(301, 302), list.effectList.value!!.map { it.id })

        // The download status is read off this same instance, and the following assertion expects
        // the list view model to republish it through effectUpdate.
        val item = list.effectList.value!![0]
        ProDownloadService.startTask(EffectDownloadTask(item))
        await { item.status == 1 }
        assertEquals(item, list.effectUpdate.value)
        // The zip path set on the item must name an archive that holds the effect entry, because
        // the post step below sends that same path.
        assertTrue(ZipFile(item.effectZipPath).use { it.getEntry("effect0.ofeffect") != null })

        // The file's bytes only need to exist. The retriever shadow, keyed by this path, supplies
        // the 64x64 size, the 2000 ms duration and the frame at 1_000_000 microseconds (1 second).
        val video = Files.createTempFile("pro", ".mp4").toFile().apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaMetadataRetriever.addFrame(video.path, 1_000_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        val post = ProEditPostViewModel(app)
        val progress = ArrayList<Float>()
        // The lambda collects each reported progress fraction, and the last one must be 1f.
        post.uploadProEditMaterial(ProMaterialPostParam("tpl_pro_03", "tpl_pro_03", "{}", "1.0", video.path, item.effectZipPath), { progress.add(it) })
        await { post.materialUploadResult.value != null }
        assertEquals(1, post.materialUploadResult.value!!.code)
        // single() fails unless exactly one form reached the postUserMakeEffect route.
        val form = server.records("postUserMakeEffect").single() as Map<*, *>
        assertEquals("tpl_pro_03", form["bi_id"])
        assertTrue((form["url"] as String).isNotEmpty() && (form["video_source"] as String).isNotEmpty() && (form["cover"] as String).isNotEmpty())
        assertEquals(1f, progress.last())
    }
}
