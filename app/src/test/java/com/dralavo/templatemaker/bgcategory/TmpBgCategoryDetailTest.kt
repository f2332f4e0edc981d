/*
 * Walks from TmpBgCategoryActivity to its detail screen and on to the collection screen. The
 * category list is found by view structure, and clicking a title starts the detail, which is built
 * from the intent that click started. The test then jumps the ViewPager2 forward and checks that
 * the next page loads, that the player plays the shown video and queues the next ones, and that
 * make passes that video on.
 */
package com.dralavo.templatemaker.bgcategory

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.bgcategory.detail.TmpBgCategoryDetailActivity
import com.dralavo.templatemaker.collection.TmpBgCollectionActivity
import com.dralavo.vod.manager.PlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the background templates' screen, the category detail opens, pages through the videos and loads the next page 5 before the end; "make" opens the shown video's collection. */
@RunWith(RobolectricTestRunner::class)
class TmpBgCategoryDetailTest {

    @Test
    fun detailPagesAndLoadsMore() {
        val server = startStandIn()
        try {
            val categories = Robolectric.buildActivity(TmpBgCategoryActivity::class.java).setup().get()
            // The content's first child is a ScrollView wrapping a LinearLayout of TextView rows;
            // the casts fail if that layout changes.
            val list = (categories.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
            await { list.children.any { (it as TextView).text == "Nature 1" } }
            list.children.first { (it as TextView).text == "Nature 1" }.performClick()

            val detail = Robolectric.buildActivity(TmpBgCategoryDetailActivity::class.java, shadowOf(categories).nextStartedActivity).setup().get()
            val pager = detail.findViewById<ViewPager2>(R.id.viewpager2)
            // The first page holds 10 videos.
            await { pager.adapter!!.itemCount == 10 }
            // Jumping to index 5, five before the end of 10, is expected to load the next page,
            // taking 10 items to 12.
            pager.setCurrentItem(5, false)
            await { pager.adapter!!.itemCount == 12 }
            val url = { id: Int -> "${server.url()}/davinci/video/$id.mp4" }
            // Page 5 shows the video with id 82, so the player should be playing 82's URL.
            await { detail.getPerformer()!!.getPlayingUrl() == url(82) }
            // The only resumed fragment is the page on screen.
            val page = detail.supportFragmentManager.fragments.single { it.isResumed }.requireView()
            assertEquals("Nature 6", page.findViewById<TextView>(R.id.titleTv).text)
            // The next four videos, 83 to 86, are expected in the player's queue.
            assertTrue(PlayerManager.getInstance().queued().map { it.url }.containsAll((83..86).map(url)))

            page.findViewById<TextView>(R.id.makeTv).performClick()
            val make = shadowOf(detail).nextStartedActivity
            assertEquals(TmpBgCollectionActivity::class.java.name, make.component!!.className)
            // The collection_title extra carries the shown video, id 82.
            assertEquals(82L, (make.getSerializableExtra("collection_title") as IVideoData).id())
        } finally {
            server.stop()
        }
    }
}
