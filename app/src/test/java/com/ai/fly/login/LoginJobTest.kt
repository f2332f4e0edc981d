/*
 * Walks through sign-in end to end against the server. LoginService starts LoginActivity from the
 * host, and the Google button there finishes the sign-in and closes the screen. The server then
 * holds one login record. The host inflates activity_main, so its Me views update from the same
 * LoginService state once the main looper has run. logout clears that state, and the server
 * records it once.
 */
package com.ai.fly.login

import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** Signed-out until the user signs in on LoginActivity (sign-in stand-in, then the server login), then the Me page shows the user; logout signs out. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun signsInThroughGoogleAndTheServerThenLogsOut() {
        val login = Axis.getService(LoginService::class.java)!!
        assertFalse(login.isLogin())
        assertEquals(null, login.getUserProfile())

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.setContentView(com.ai.fly.R.layout.activity_main)
        val name = host.findViewById<TextView>(R.id.meUserNameTv)
        // While signed out, the user name is hidden but still takes up its space, since it is
        // INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, name.visibility)
        login.gotoLogin(host, "ME")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.mBtnGoogleLayout).performClick()
        await { screen.isFinishing }
        assertTrue(login.isLogin())
        // Exactly one login reached the server, with this record.
        assertEquals(listOf<Any>("2:google-test-account"), server.records("login"))
        // The expected nickname is built from getUid(), because the name the server gives depends
        // on the uid it hands out.
        assertEquals("Google user ${login.getUid()}", login.getUserProfile()!!.tBase.sNickname)
        assertEquals(login.getUid(), login.getUserId()!!.lUid)
        // The name view is updated by work posted to the main thread, so the looper is run before
        // the view is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Google user ${login.getUid()}", name.text)
        assertEquals(View.GONE, host.findViewById<View>(R.id.meUnloginLayout).visibility)

        // blockingFirst waits for logout to finish before the checks below.
        login.logout().blockingFirst()
        assertFalse(login.isLogin())
        assertEquals(1, server.records("logout").size)
    }
}
