/*
 * Opens MainActivity on its Me tab, whose page stays hidden while signed out. It then signs in
 * directly through LoginService.setInitUserInfo with a hand-built LoginRsp for uid 2001, without
 * going through LoginActivity. Once signed in, the page turns visible and its user fragment loads
 * the posted videos from the server. Tapping position 1 starts VideoPreviewActivity on that video.
 */
package com.ai.fly.biz.me

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.login.LoginService
import com.ai.fly.video.preview.VideoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** Signing in on the launcher's Me tab shows the user's posted videos under the header; a tap opens the feed on it. */
@RunWith(RobolectricTestRunner::class)
class MeSignedInTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun signedInMeTabListsTheUsersVideosAndOpensTheFeed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_me).performClick()
        val page = main.supportFragmentManager.findFragmentById(R.id.mePageFl)!!
        assertEquals(View.GONE, page.requireView().visibility)

        // The profile's base uid is set to match the response uid.
        val rsp = LoginRsp().also { it.lUid = 2001; it.sToken = "t"; it.tProfile = UserProfile().also { p -> p.tBase.lUid = 2001 } }
        // blockingFirst waits until the sign-in has emitted before the page is polled.
        Axis.getService(LoginService::class.java)!!.setInitUserInfo("account", "t", 2, rsp).blockingFirst()
        await { page.requireView().visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.meUnloginLayout).visibility)
        val list = page.childFragmentManager.findFragmentById(R.id.userPageFl)!!.requireView().findViewById<RecyclerView>(R.id.mRv)
        // Position 0 holds the header, so position 1 is the first video, and it must be laid out
        // before it can be clicked.
        await { list.adapter!!.itemCount >= 5 && list.findViewHolderForAdapterPosition(1) != null }

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val feed = shadowOf(main).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, feed.component!!.className)
        // The feed opens on the tapped video's id, which travels as the key_cur_sel_id extra.
        assertEquals(1003L, feed.getLongExtra("key_cur_sel_id", 0))
    }
}
