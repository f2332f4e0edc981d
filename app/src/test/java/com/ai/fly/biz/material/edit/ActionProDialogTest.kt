/*
 * Runs the pro prompt of an opened template through two taps on the same pay button. The first
 * tap, while signed out, starts LoginActivity, which the test builds itself and finishes with its
 * Google button. The second tap, with LoginService now signed in, starts BillingInAppPayActivity
 * for a result. That screen finishes on its own with RESULT_CANCELED, and the prompt stays up.
 * StandInRule starts the server before the test and stops it after.
 */
package com.ai.fly.biz.material.edit

import android.app.Activity
import android.view.View
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.pay.inapp.BillingInAppPayActivity
import com.ai.material.videoeditor3.openTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** A pro template opens with the pro prompt, which asks a signed-out user to sign in, then starts the one-time purchase, which comes back unpaid. */
@RunWith(RobolectricTestRunner::class)
class ActionProDialogTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun proTemplateAsksForItsPurchaseWhichComesBackUnpaid() {
        val host = openTemplate("tpl_pro_03") { it.proDialog?.isShowing == true }
        val dialog = host.proDialog!!

        // With no user signed in, this button goes to sign-in rather than to purchase.
        dialog.findViewById<View>(R.id.payConfirmBtn).performClick()
        val login = shadowOf(host).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        val screen = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        screen.findViewById<View>(R.id.mBtnGoogleLayout).performClick()
        await { screen.isFinishing }
        assertTrue(Axis.getService(LoginService::class.java)!!.isLogin())

        // This is the same button again, now that isLogin() is true, so this time it starts the
        // purchase for a result.
        dialog.findViewById<View>(R.id.payConfirmBtn).performClick()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(BillingInAppPayActivity::class.java.name, started.intent.component?.className)
        assertEquals(925, started.requestCode)
        val pay = Robolectric.buildActivity(BillingInAppPayActivity::class.java, started.intent).setup()
        await { pay.get().isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay.get()).resultCode)
        // A cancelled purchase does not dismiss the prompt.
        assertTrue(dialog.isShowing)
        // This ends the pay activity's lifecycle through its controller before the test returns.
        pay.destroy()
    }
}
