package com.ai.fly.user

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.login.LoginService
import com.ai.fly.user.homepage.UserMaterialRecordListFragment
import com.ai.fly.user.homepage.UserVideoListFragment
import com.ai.fly.video.preview.VideoPreviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import tv.athena.core.axis.Axis

/** The signed-in user's video list and material records load from the stand-in server, open the feed or the editor, and a long press deletes a video. */
@RunWith(RobolectricTestRunner::class)
class UserPagesTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        // Uid 2001 is set on both the response and its profile base, matching the uid the
        // fragments are given.
        val rsp = LoginRsp().also { it.lUid = 2001; it.sToken = "t"; it.tProfile = UserProfile().also { p -> p.tBase.lUid = 2001 } }
        // blockingFirst waits until the user info is stored, before any fragment starts loading.
        Axis.getService(LoginService::class.java)!!.setInitUserInfo("account", "t", 2, rsp).blockingFirst()
    }

    @After
    fun tearDown() = server.stop()

    private fun host(fragment: Fragment): Pair<AppCompatActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Applied after setup but before the fragment is added, so its views inflate under an
        // AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        // commitNow creates the fragment's view immediately, so requireView on the next line has a
        // view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment.requireView().findViewById(R.id.mRv)
    }

    @Test
    fun videoListLoadsOpensTheFeedAndDeletesOnLongPress() {
        val fragment = UserVideoListFragment().apply { arguments = Bundle().apply { putLong(UserVideoListFragment.KEY_UID, 2001) } }
        val (activity, list) = host(fragment)
        // Waits for the data and for position 0 to be laid out; clicks need view holders, not just
        // adapter items.
        await { list.adapter!!.itemCount >= 5 && list.findViewHolderForAdapterPosition(0) != null }

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val feed = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, feed.component!!.className)
        // The row at position 1 must open the feed at moment 1003.
        assertEquals(1003L, feed.getLongExtra("key_cur_sel_id", 0))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // The long press is expected to show a confirmation dialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server must record a removal of 1001, the moment at position 0.
        await { server.records("removeMoment").contains(1001L) }
        val adapter = list.adapter as com.ai.fly.user.homepage.adapter.UserVideoAdapter
        // The adapter must also drop moment 1001 from its own data.
        await { adapter.data.none { it.lMomId == 1001L } }
    }

    @Test
    fun materialRecordsLoadAndOpenTheEditor() {
        val (activity, list) = host(UserMaterialRecordListFragment.newInstance(2001))
        await { list.adapter!!.itemCount >= 5 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking the first record must start the material editor.
        assertEquals(MaterialEditActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
