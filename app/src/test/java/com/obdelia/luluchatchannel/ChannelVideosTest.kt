package com.obdelia.luluchatchannel

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.dralavo.router.Router
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.playvideo.PlayVideoActivity
import com.obdelia.luluchatchannel.videolist.VideoListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The channel list opens from a push's action (through ChannelHelper), lists the videos of the stand-in server, and a video opens in the full-screen player, which plays it. */
@RunWith(RobolectricTestRunner::class)
class ChannelVideosTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun pushActionOpensTheListThatPlaysAVideo() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The videoId 3004 in the action is the one expected at the head of the list.
        Router.open(host, "https://api.app.example/?action=moment/promotelist&videoId=3004&title=Channel")
        val listIntent = shadowOf(host).nextStartedActivity
        assertEquals(VideoListActivity::class.java.name, listIntent.component!!.className)
        val list = Robolectric.buildActivity(VideoListActivity::class.java, listIntent).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Also waits for a bound holder at position 1, since the click below needs its view.
        await { recycler.adapter!!.itemCount >= 6 && recycler.findViewHolderForAdapterPosition(1) != null }
        @Suppress("UNCHECKED_CAST")
        val videos = (recycler.adapter as com.obdelia.luluchatchannel.videolist.VideoListAdapter).data as List<VideoItem>
        // The linked video comes first, then 3001 and 3002.
        assertEquals(listOf(3004L, 3001L, 3002L), videos.take(3).map { it.id })
        // Equal to its distinct form only if no id appears twice.
        assertEquals(videos.map { it.id }.distinct(), videos.map { it.id })

        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val playIntent = shadowOf(list).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, playIntent.component!!.className)
        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, playIntent).setup().get()
        // Position 1 matches the clicked row; playing is polled because it starts asynchronously.
        await { player.currentPosition == 1 && player.playerHelper.isPlaying() }
        assertEquals(3001L, player.playerHelper.getVideoId())
    }
}
