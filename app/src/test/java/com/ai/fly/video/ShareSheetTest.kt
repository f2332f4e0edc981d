package com.ai.fly.video

import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import java.io.File

/** V3: the share sheet saves the moment's video to DCIM and copies its URL. */
@RunWith(RobolectricTestRunner::class)
class ShareSheetTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun savesToDcimAndCopiesUrl() {
        val moment = Axis.getService(VideoService::class.java)!!.getMomentDetail(1002).blockingFirst().data!!.tMomWrap
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val sheet = VideoShareBottomDialogFragment.show(activity.supportFragmentManager, "enter_from_popular", moment)
        await { sheet.view != null }
        sheet.requireView().findViewById<View>(com.ai.fly.video.R.id.saveTv).performClick()
        @Suppress("DEPRECATION")
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MvBit")
        await { saved.listFiles()?.any { it.length() == 4096L } == true }

        sheet.requireView().findViewById<View>(com.ai.fly.video.R.id.copyLinkTv).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(moment.tVideo.sVideoUrl, clip.getItemAt(0).text.toString())
    }
}
