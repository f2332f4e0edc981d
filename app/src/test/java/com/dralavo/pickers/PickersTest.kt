/*
 * Drives the media pickers under Robolectric: the third-party-and-album screen, the online gallery
 * page and the video cropper. Each test builds a real activity or fragment, triggers it through
 * clicks or listener calls, and reads results back through Robolectric shadows. The tests that
 * reach the network start a server with startStandIn and stop it in a finally block, so a failed
 * assertion still stops it. Both cropper tests go through crop, which writes an input file, runs a
 * start lambda on a new MyVideoCropper and polls until its listener reports the end.
 */
package com.dralavo.pickers

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.dralavo.mediaprocessing.ThirdpartyAndAlbumActivity
import com.dralavo.onlinegallery.OnlineGalleryItemFragment
import com.dralavo.onlinegallery.OnlineGalleryItemListAdapter
import com.dralavo.onlinegallery.OnlineGalleryViewModel
import com.dralavo.onlinegallery.bean.OnlineImageCate
import com.dralavo.videocropper.MyVideoCropper
import com.ycloud.api.process.FfmpegProcessor
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The album picker returns the picked image or the Facebook avatar, the online gallery lists a category, the video cropper cuts a span. */
@RunWith(RobolectricTestRunner::class)
class PickersTest {

    @Test
    fun albumPickerReturnsThePickedImage() {
        val activity = Robolectric.buildActivity(ThirdpartyAndAlbumActivity::class.java).setup().get()
        activity.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnLocalLayout).performClick()
        // nextStartedActivityForResult removes the request the click started, so the same intent
        // can be answered with receiveResult below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, "me.jpg"))
        // receiveResult delivers RESULT_OK with the URI as data, as if the content picker had
        // returned; the activity is expected to pass that same URI back as its own result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(picked, shadowOf(activity).resultIntent.data)
    }

    @Test
    fun facebookSignInReturnsTheAccountsAvatar() {
        val server = startStandIn()
        try {
            val activity = Robolectric.buildActivity(ThirdpartyAndAlbumActivity::class.java).setup().get()
            activity.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnFacebookLayout).performClick()
            // Sign-in finishes the activity asynchronously, so the result is read only once
            // isFinishing is true.
            await { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("use_third_avatar", false))
            // The select_result extra must be a list holding exactly one LocalResource; single
            // throws on zero or several.
            val avatar = (shadowOf(activity).resultIntent.getSerializableExtra("select_result") as ArrayList<*>).single() as LocalResource
            // A non-empty file at that path shows the avatar was written to disk, not just named.
            assertTrue(File(avatar.path!!).length() > 0)
        } finally {
            server.stop()
        }
    }

    @Test
    fun onlineGalleryListsACategory() {
        val server = startStandIn()
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // A plain Fragment is the parent, and the gallery page is added as its child; the
            // selection is later read from the view model scoped to this parent.
            val parent = Fragment()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, parent).commitNow()
            val page = OnlineGalleryItemFragment.newInstance(OnlineImageCate("1", "Nature"), ResourceConfig(3))
            // commitNow attaches synchronously, so requireView below already has a view.
            parent.childFragmentManager.beginTransaction().add(page, "gallery").commitNow()
            val list = page.requireView().findViewById<RecyclerView>(com.dralavo.onlinegallery.R.id.galleryRv)
            val adapter = list.adapter as OnlineGalleryItemListAdapter
            // Polls every 50 ms until the category's first load has put five items in the adapter.
            await(stepMs = 50) { adapter.data.size == 5 }
            // Clicking through the adapter's listener rather than a view needs no layout pass;
            // position 2 is the third item.
            adapter.getOnItemClickListener()!!.onItemClick(adapter, list, 2)
            val selected = ViewModelProviders.of(parent).get(OnlineGalleryViewModel::class.java).selectedImage.value!!
            // The test expects the third item of category 1 to have id 503.
            assertEquals("503", selected.id)
        } finally {
            server.stop()
        }
    }

    @Test
    fun videoCropperCutsThePickedSpan() {
        // In this overload the integers map to the command below: 2 becomes -ss, 5 becomes -t and
        // 1_000_000 becomes -b:v.
        val (input, output) = crop(RuntimeEnvironment.getApplication().filesDir) { input, output ->
            startCrop(input, 2, 5, 1_000_000, output)
        }
        // executed() lists the commands FfmpegProcessor ran; the last is this crop's, with both
        // paths quoted and frame rate 30 and the ultrafast preset fixed.
        assertEquals("ffmpeg -i \"${input.path}\" -ss 2 -t 5 -r 30 -preset ultrafast -b:v 1000000 -bf 0 -strict 2 -y \"${output.path}\"",
            FfmpegProcessor.executed().last())
        // Equal lengths: the output is expected to be as long as the 10 000-byte input.
        assertEquals(input.length(), output.length())
    }

    @Test
    fun videoCropperCropsIntoAFolderWithADot() {
        // The dot in the folder name checks that the output path is built correctly when a
        // directory, not only the file name, contains a dot.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "my.videos").apply { mkdirs() }
        // This overload takes float times, 1 and 2, a 64x64 crop rectangle and a 64x64 output
        // size.
        val (input, output) = crop(dir) { input, output ->
            startCrop(input, 1f, 2f, Rect(0, 0, 64, 64), 64, 64, 1_000_000, output)
        }
        assertEquals(input.length(), output.length())
    }

    /** Runs [start] on a cropper, with a 10 kB input in [dir], until it ends; gives the input and the output. */
    private fun crop(dir: File, start: MyVideoCropper.(input: String, output: String) -> Unit): Pair<File, File> {
        // A known length of 10 000 bytes, which the tests compare with the output's.
        val input = File(dir, "in.mp4").apply { writeBytes(ByteArray(10_000) { it.toByte() }) }
        val output = File(dir, "out.mp4")
        // Set only by onEnd; the other callbacks do nothing, so an error never sets it.
        var ended = false
        MyVideoCropper().apply {
            // The listener is set before start so an end reported during start is not missed.
            listener = object : MyVideoCropper.CropListener {
                override fun onEnd() { ended = true }
                override fun onError(errorCode: Int, msg: String?) {}
                override fun onExtraInfo(arg: Int, msg: String?) {}
                override fun onProgress(progress: Float) {}
            }
            start(input.path, output.path)
        }
        // Polls every 50 ms until onEnd has run.
        await(stepMs = 50) { ended }
        return input to output
    }
}
