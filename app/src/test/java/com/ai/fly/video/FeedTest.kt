package com.ai.fly.video

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.user.homepage.UserHomepageActivity
import com.ai.fly.user.homepage.UserVideoListFragment
import com.ai.fly.user.homepage.adapter.UserVideoAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.video.preview.OperAdPreviewItemFragment
import com.ai.fly.video.preview.VideoPreviewActivity
import com.ai.fly.video.preview.VideoPreviewItemFragment
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tv.athena.core.axis.Axis

/** The moment feed from the route and from VideoService, paging from the stand-in server, the ad page, the report menu, make-the-same. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    /**
     * Runs every task already due on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun routeOpensFeedThatPagesAndReports() {
        // The route resolves to the feed (ARouter's own start needs the old support library, so the intent is built here).
        val postcard = ARouter.getInstance().build("/moment/preview").withLong("key_moment_id", 1001)
            .withString("key_source", "source_from_popular")
        // Looks the path up in ARouter's route table and fills in the postcard's destination
        // class.
        LogisticsCenter.completion(postcard)
        assertEquals(VideoPreviewActivity::class.java, postcard.destination)
        // The postcard's extras carry key_moment_id 1001 and the source into the intent.
        val intent = Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtras(postcard.extras)
        val feed = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()

        // The moment of the route first, then the popular pages (the ad entry is not a feed page).
        await { feed.viewModel.momentsValue.size >= 5 }
        // The routed moment comes first, before any page from the server.
        assertEquals(1001L, feed.viewModel.momentsValue[0].lMomId)
        val pager = feed.findViewById<ViewPager2>(com.ai.fly.video.R.id.viewpager2)
        // Jumps to the last loaded page so the feed asks for more; 1005 and 1008 only appear once
        // later pages arrive.
        pager.setCurrentItem(feed.viewModel.momentsValue.size - 1, false)
        await { feed.viewModel.momentsValue.map { it.lMomId }.containsAll(listOf(1005L, 1008L)) }
        // At least one entry has wrap type 1, the type the second test opens as an ad page.
        assertTrue(feed.viewModel.momentsValue.any { it.iWrapType == 1 })

        // The page plays on the performer; a long press opens the report menu.
        pager.setCurrentItem(0, false)
        idle() // the jump is laid out on the next frame; till then the page left is still the resumed one
        // Waits for a resumed item page after the jump back to page 0.
        await { feed.supportFragmentManager.fragments.any { it is VideoPreviewItemFragment && it.isResumed } }
        await { feed.getPerformer()?.isPlaying() == true }
        // The resumed page is the one now at position 0.
        val page = feed.supportFragmentManager.fragments.first { it is VideoPreviewItemFragment && it.isResumed }
        page.requireView().findViewById<View>(com.ai.fly.video.R.id.vodPlayerView).performLongClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The first entry of the long-press menu must be Report.
        assertEquals("Report", dialog.listView.adapter.getItem(0))

        // "Make the same" of a moment made with a template opens that template in the editor.
        page.requireView().findViewById<View>(com.ai.fly.video.R.id.makeSameTv).performClick()
        val editor = mutableListOf<Intent>()
        // Each poll drains every started intent into editor, since other activities may start
        // before the editor. generateSequence stops at the first null.
        await { editor.addAll(generateSequence { shadowOf(feed).nextStartedActivity }); editor.any { it.component?.className == MaterialEditActivity::class.java.name } }
        // The editor must receive the moment's template id tpl_text_01.
        assertEquals("tpl_text_01", editor.first { it.component?.className == MaterialEditActivity::class.java.name }.getStringExtra(MaterialEditActivity.EXTRA_BI_ID))
    }

    @Test
    fun serviceOpensListWithOperationAdPage() {
        // Fetched synchronously, with the same arguments as in the swipe test.
        val list = Axis.getService(VideoService::class.java)!!.getMomentList(0, 2, 0, true).blockingFirst().data!!.vMomWrap
        assertTrue(list.any { it.iWrapType == 1 })
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = list.first { it.iWrapType == 1 }
        // The feed is started with the whole list, positioned at the ad entry's id.
        Axis.getService(VideoService::class.java)!!.startVideoPreviewActivity(host, list, ad.lMomId, 0, "source_from_popular", "enter_from_popular", 5)
        val feed = Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        await { feed.supportFragmentManager.fragments.any { it is OperAdPreviewItemFragment && it.isResumed } }
        // The pager sits at the ad's index in the list, so the feed keeps the list order, ad entry
        // included.
        assertEquals(list.indexOf(ad), feed.findViewById<ViewPager2>(com.ai.fly.video.R.id.viewpager2).currentItem)
        assertEquals(ad.lMomId, feed.viewModel.momentsValue[list.indexOf(ad)].lMomId)
    }

    @Test
    fun swipeLeftOpensTheAuthorsPage() {
        val list = Axis.getService(VideoService::class.java)!!.getMomentList(0, 2, 0, true).blockingFirst().data!!.vMomWrap
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(VideoService::class.java)!!.startVideoPreviewActivity(host, list, 1002, 0, "source_from_popular", "enter_from_popular", 5)
        val feed = Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        await { feed.supportFragmentManager.fragments.any { it is VideoPreviewItemFragment && it.isResumed } }
        // A right-to-left swipe at y 200: down at x 250, move to 100, up at 100, with events 50 ms
        // apart, giving a 150 px leftward drag.
        listOf(MotionEvent.ACTION_DOWN to 250f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f).forEachIndexed { i, (action, x) ->
            feed.dispatchTouchEvent(MotionEvent.obtain(0, 50L * i, action, x, 200f, 0))
        }
        val author = shadowOf(feed).nextStartedActivity
        // The author intent carries uid 2002, the author of moment 1002.
        assertEquals(2002L, author.getLongExtra(UserVideoListFragment.KEY_UID, 0))
        val page = Robolectric.buildActivity(UserHomepageActivity::class.java, author).setup().get()
        // The homepage's content fragment keeps the video list in its own child manager, under
        // userPageFl.
        val videos = page.supportFragmentManager.findFragmentById(android.R.id.content)!!.childFragmentManager.findFragmentById(com.ai.fly.user.R.id.userPageFl)!!
        val adapter = videos.requireView().findViewById<RecyclerView>(com.ai.fly.user.R.id.mRv).adapter as UserVideoAdapter
        await { adapter.data.isNotEmpty() }
        // Every video listed must belong to uid 2002.
        assertTrue(adapter.data.all { it.lUid == 2002L })
    }
}
