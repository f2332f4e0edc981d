/*
 * Covers publishing from the maker. Done exports, posts to the server from startStandIn and shows
 * the share list; a failed post shows a toast and keeps done enabled; a post without a background
 * fails at once; and the share helper lists targets by country and sends a video to Instagram.
 * Each test gets its own server in setUp, and tearDown sets the debug country again and stops the
 * server. The helpers video, asVideo and done are also used by the other maker tests to give
 * byte-pattern files video metadata and to wait for an export.
 */
package com.dralavo.templatemaker.post

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.video.preview.VideoPreviewItemViewModel
import com.dralavo.templatemaker.CustomTmpResultShareHelper
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.collection.ITmpBgCollectionRepository
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import com.google.gson.JsonObject
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import tv.athena.core.axis.Axis

/** The maker's done posts the custom template (on its background) and offers the share of its result; the post without a background. */
@RunWith(RobolectricTestRunner::class)
class CustomTmpPostTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() {
        // Sets the debug country again after every test, with blockingGet waiting for it, so the
        // IN set by the share test does not carry into the next.
        Axis.getService(CommonService::class.java)!!.setDebugCountry("").blockingGet()
        server.stop()
    }

    /**
     * The maker's session has background bgVideoId on file bg and no effects.
     */
    private fun maker(bgVideoId: Long, bg: File) = Robolectric.buildActivity(TemplateMakerActivity::class.java, Intent(app, TemplateMakerActivity::class.java)
        .putExtra(TemplateMakerActivity.EXTRA_CONFIG, TemplateSessionConfig.Builder(bgVideoId, bg.path).build())).setup().get()

    @Test
    fun doneExportsAndPostsOnTheBackgroundWhoseCollectionAndMakeTheSameHoldIt() {
        val maker = maker(80, video("bg"))
        // done returns before the main looper runs the post, so asVideo can register metadata for
        // the export before it is read for its cover.
        maker.done()!!.asVideo()
        val shareRv = maker.findViewById<RecyclerView>(R.id.shareRv)
        await { shareRv.visibility == View.VISIBLE }
        assertEquals("Facebook", (shareRv.adapter as CustomTmpResultShareAdapter).data.first())
        // The background is not uploaded; only the template is posted, under tmpbg.
        assertTrue(server.records("bgVideo").isEmpty())
        val posted = server.records("tmpbg").single() as JsonObject
        // With no effects, the posted config is an empty effectItems object.
        assertEquals("""{"effectItems":{}}""", posted.get("config").asString)
        // The new moment is expected as the only item on background 80's first page, with the
        // posted lMomId.
        val held = Axis.getService(ITmpBgCollectionRepository::class.java)!!.getCompositeMom(80, 0).blockingFirst().data.vMomWrap.single()
        assertEquals(posted.get("lMomId").asLong, held.lMomId)
        // A preview item view model given that moment loads its template by sMaterialId; a status
        // of 0 or 2 ends the wait, and the loaded result must name background 80.
        val same = VideoPreviewItemViewModel(app).apply { setMoment(held) }
        same.loadTemplateConf(held.sMaterialId)
        await { same.componentLoadStatus.value?.status.let { it == 0 || it == 2 } }
        assertEquals(80L, same.loadedResult!!.first.bgVideoInfo!!.id)
    }

    @Test
    fun doneSaysSoWhenThePostFails() {
        val maker = maker(80, video("bg"))
        // Unlike the test above, asVideo is not applied to the export here, and the post is
        // expected to fail.
        maker.done()
        await { ShadowToast.getTextOfLatestToast() == maker.getString(R.string.tm_post_failed) }
        assertEquals(View.GONE, maker.findViewById<View>(R.id.shareRv).visibility)
        // After the failure, done is enabled again and nothing was recorded under tmpbg.
        assertTrue(maker.findViewById<View>(R.id.doneBtn).isEnabled && server.records("tmpbg").isEmpty())
    }

    @Test
    fun postWithoutBackgroundVideoFails() {
        val results = ArrayList<Int>()
        // The param carries 0 and null where the maker's posts carry a background, plus a made
        // video.
        Axis.getService(CustomTmpPostService::class.java)!!.postCustomTmp(CustomTmpPostParam("{}", 0, "1.0", null, video("made").path), object : TmpPostCallback {
            override fun onPostResult(result: CustomTmpPostResult) { results.add(result.resultCode) }
            override fun onBgVideoProgress(progress: Float) {}
            override fun onCustomTmpProgress(progress: Float) {}
        })
        // The callback has already run, exactly once, with result code -1 when postCustomTmp
        // returns, and no background upload is recorded.
        assertEquals(listOf(-1), results)
        assertTrue(server.records("bgVideo").isEmpty())
    }

    @Test
    fun shareListsTargetsWithoutTikTokInIndiaAndExportsForInstagram() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity).also { activity.setContentView(it) }
        val helper = CustomTmpResultShareHelper(activity).withRecyclerView(list)
        helper.setupRecyclerView()
        // Without a debug country, Tiktok is listed.
        assertEquals(listOf("Facebook", "WhatsApp", "Instagram", "Messenger", "Tiktok", "Other"), (list.adapter as CustomTmpResultShareAdapter).data)
        Axis.getService(CommonService::class.java)!!.setDebugCountry("IN").blockingGet()
        // With the debug country IN, rebuilding drops Tiktok and keeps the rest in order.
        helper.setupRecyclerView()
        val adapter = list.adapter as CustomTmpResultShareAdapter
        assertEquals(listOf("Facebook", "WhatsApp", "Instagram", "Messenger", "Other"), adapter.data)

        // Installing the package lets the Instagram target resolve.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        val made = File(app.cacheDir, "video_download/tmp.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(40_000) { it.toByte() }) }
        helper.setFilePath(made.path)
        // Measure and layout are run by hand so the rows get view holders; the activity's own
        // layout pass is not run.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 200)
        list.findViewHolderForAdapterPosition(adapter.data.indexOf("Instagram"))!!.itemView.performClick()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android", sent.`package`)
        // The shared stream is a file named ins_tmp.mp4, not the made file itself.
        assertTrue(sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("ins_tmp.mp4"))
        // After the share, Instagram is first in ShareService's list.
        assertEquals(listOf("Instagram"), Axis.getService(com.ai.fly.base.service.ShareService::class.java)!!.getShareList(null).take(1))
    }
}

/** A 4096-byte file that the platform's metadata reader takes for a 2 s, 64x64 video with one frame. */
internal fun video(name: String) = Files.createTempFile(name, ".mp4").toFile().apply { writeBytes(ByteArray(4096) { it.toByte() }) }.asVideo()

/** Has the platform's metadata reader take this file for a 2 s, 64x64 video with one frame. */
internal fun File.asVideo() = apply {
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
    // The frame is at 1 000 000 µs, 1 s, for a cover read at that time.
    ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
}

/**
 * Taps the maker's done and returns the exported video once written (null if none comes in 10 s): the main looper is not
 * run meanwhile, so its post has not begun (the video is not yet read for its cover).
 */
internal fun TemplateMakerActivity.done(): File? {
    findViewById<View>(R.id.doneBtn).performClick()
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Matches only when video_download holds exactly one file whose length equals the
        // background's, so a partly written file is skipped until it is full.
        File(cacheDir, "video_download").listFiles()?.singleOrNull()?.takeIf { it.length() == File(config!!.bgVideoPath!!).length() }?.let { return it }
        // Sleeping rather than idling the looper keeps the post from starting meanwhile.
        Thread.sleep(10)
    }
    return null
}
