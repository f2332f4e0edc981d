package com.ai.fly.biz.me

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.FrameLayout
import com.ai.fly.biz.me.widget.UserHomeUnloginLayout
import com.ai.fly.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Me tab's page of the launcher's layout shows the signed-out layout with its sign-in button. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @Test
    fun meTabShowsSignedOutLayout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val main = activity.layoutInflater.inflate(com.ai.fly.R.layout.activity_main, null)
        val mePage = main.findViewById<FrameLayout>(com.ai.fly.R.id.mePageFl)
        val unlogin = mePage.getChildAt(0)
        assertTrue(unlogin is UserHomeUnloginLayout)
        val login = unlogin.findViewById<View>(R.id.mEmptyBtnLogin)
        assertEquals(View.VISIBLE, login.visibility)
        // Signed out and no sign-in service in this build: the tap must not fail.
        login.performClick()
    }
}
