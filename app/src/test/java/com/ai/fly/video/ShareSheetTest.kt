/*
 * Opens the share sheet over a bare AppCompatActivity for moment 1002, fetched through
 * VideoService from the server that StandInRule provides. One test presses save, copy link and two
 * share targets in turn. It checks a 4096-byte file in DCIM/MvBit, the clipboard text, and the
 * package and stream of each started intent. The target row is measured and laid out by hand so
 * its view holders exist before they are clicked.
 */
package com.ai.fly.video

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import java.io.File

/** The share sheet saves the moment's video to DCIM, copies its URL, shares a watermarked copy to Instagram and shares to its first target, Facebook. */
@RunWith(RobolectricTestRunner::class)
class ShareSheetTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun savesToDcimCopiesUrlAndSharesToInstagram() {
        val moment = Axis.getService(VideoService::class.java)!!.getMomentDetail(1002).blockingFirst().data!!.tMomWrap
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val sheet = VideoShareBottomDialogFragment.show(activity.supportFragmentManager, "enter_from_popular", moment)
        // show does not create the view at once, so the test waits until the sheet has one.
        await { sheet.view != null }
        sheet.requireView().findViewById<View>(com.ai.fly.video.R.id.saveTv).performClick()
        @Suppress("DEPRECATION")
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MvBit")
        await { saved.listFiles()?.any { it.length() == 4096L } == true }

        sheet.requireView().findViewById<View>(com.ai.fly.video.R.id.copyLinkTv).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied text must equal the moment's video URL.
        assertEquals(moment.tVideo.sVideoUrl, clip.getItemAt(0).text.toString())

        // measure(0, 0) leaves both sizes unspecified; the 1080 by 200 layout gives the row room
        // to bind holders, including Instagram's.
        val targets = sheet.requireView().findViewById<RecyclerView>(com.ai.fly.video.R.id.shareRv).apply { measure(0, 0); layout(0, 0, 1080, 200) }
        // Instagram's position is its index among TARGETS' keys, so the target order follows that
        // map.
        targets.findViewHolderForAdapterPosition(VideoShareBottomDialogFragment.TARGETS.keys.indexOf("Instagram"))!!.itemView.performClick()
        // peek waits without consuming, and the next line then takes the intent.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android", sent.`package`)
        // The shared file's name must start with ins_.
        assertTrue(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.substringAfterLast('/').startsWith("ins_"))

        // The first target (its holder made before any row was bound) shares too.
        targets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        // Position 0 must share to the Facebook package.
        assertEquals("com.facebook.katana", shadowOf(activity).nextStartedActivity.`package`)
    }
}
