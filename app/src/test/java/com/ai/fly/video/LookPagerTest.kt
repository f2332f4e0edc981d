package com.ai.fly.video

import android.os.Environment
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.performer.PerformerProvider
import app.player.PlayerOptionsBuilder
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.login.LoginService
import com.ai.fly.video.look.VideoLookItemFragment
import com.ai.fly.video.look.VideoLookPagerAdapter
import com.dralavo.vod.performer.PerformerController
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import tv.athena.core.axis.Axis
import java.io.File

/** The look pager plays the shown moment on its host's performer, saves it to DCIM and posts it with the signed-in uid. */
@RunWith(RobolectricTestRunner::class)
class LookPagerTest {
    /** The look pager's host: it lends its performer to the pages. */
    class Host : FragmentActivity(), PerformerProvider {
        /**
         * Created and initialized on the first getPerformer call, then reused, so every page
         * shares one controller.
         */
        private val player by lazy { PerformerController(this, PlayerOptionsBuilder().build()).also { it.initialize() } }
        override fun getPerformer(): PerformerController = player
    }

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        val rsp = LoginRsp().also { it.lUid = 2001; it.sToken = "t"; it.tProfile = UserProfile().also { p -> p.tBase.lUid = 2001 } }
        Axis.getService(LoginService::class.java)!!.setInitUserInfo("account", "t", 2, rsp).blockingFirst()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun playsSavesAndPosts() {
        // Fetched synchronously for uid 2001 before the pager exists.
        val moments = Axis.getService(VideoService::class.java)!!.getMomentList(2001, 1, 0, false).blockingFirst().data!!.vMomWrap
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val pager = ViewPager2(host).also { host.setContentView(it) }
        // apply runs before the assignment, so enterFrom and a copy of the list are set before the
        // pager sees the adapter.
        pager.adapter = VideoLookPagerAdapter(host).apply { enterFrom = "enter_from_me"; momentList = ArrayList(moments) }
        await { host.supportFragmentManager.fragments.any { it is VideoLookItemFragment && it.isResumed } }
        await { host.getPerformer().isPlaying() }
        // The URL playing must be the video URL of the first moment.
        assertEquals(moments[0].tVideo.sVideoUrl, host.getPerformer().getPlayingUrl())

        val page = host.supportFragmentManager.fragments.first { it is VideoLookItemFragment && it.isResumed }.requireView()
        page.findViewById<View>(R.id.downloadIv).performClick()
        @Suppress("DEPRECATION")
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MvBit")
        // Waits for a 4096-byte file in DCIM/MvBit and for any toast.
        await { saved.listFiles()?.any { it.length() == 4096L } == true && ShadowToast.getTextOfLatestToast() != null }

        page.findViewById<View>(R.id.postIv).performClick()
        await { server.records("postMoment").isNotEmpty() }
        // The single postMoment record must hold 2001 under key "0" of its tId object.
        assertEquals(2001L, (server.records("postMoment").single() as JsonObject).getAsJsonObject("tId").get("0").asLong)
        // The final toast must be the post-success text.
        await { ShadowToast.getTextOfLatestToast() == host.getString(R.string.material_video_post_success) }
    }
}
