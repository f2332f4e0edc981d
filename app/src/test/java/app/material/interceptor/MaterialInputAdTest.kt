/*
 * Opens an ad-locked photo template in MaterialEditActivity and checks what tapping its image
 * input does for a non-member. openLocked serves the template from a StandInServer, starts the ads
 * and launches the editor through MaterialEditService; tapImage taps the input's choose button.
 * The inputBeanAdTest value of the A/B info picks the ad: at 0 an interstitial shows, at 1 a
 * rewarded ad. The picker counts as started when the editor has a next activity-for-result intent.
 * tearDown puts back the A/B value and the tap guard and stops the server.
 */
package app.material.interceptor

import ads.decor
import ads.findText
import ads.startAds
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ads.AdIdConfig
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.base.service.await
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.base.service.startStandIn
import com.ai.fly.utils.isInterstitialReady
import com.ai.material.IVideoEditor3Service
import com.dralavo.commonutil.util.PrefsUtil
import com.yy.bi.videoeditor.utils.AdUtils
import com.yy.bi.videoeditor.utils.ClickUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.Reply
import standin.StandInServer
import tv.athena.core.axis.Axis
import java.time.Duration

/** The ad that an ad-locked template's image input asks for, for a non-member. */
@RunWith(RobolectricTestRunner::class)
class MaterialInputAdTest {
    /**
     * Set in openLocked, so each test must call that first.
     */
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<MaterialEditActivity>
    /**
     * The editor activity behind controller.
     */
    private val editor get() = controller.get()

    /** The editor's tap guard keeps the last tap's clock time, which the next test's clock starts below. */
    private fun resetTapGuard() = ClickUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, 0L)

    @After
    fun tearDown() {
        // Reset both before and after each test, as the tap guard's field is static.
        resetTapGuard()
        controller.destroy()
        // The A/B info lives in a service that outlives the test; the rewarded test sets it to 1.
        Axis.getService(ABTestService::class.java)!!.getCurAbInfo().inputBeanAdTest = 0
        server.stop()
    }

    /** Opens the photo template, as the server lists it locked by an ad (bi_required 1), in the editor. */
    private fun openLocked() {
        resetTapGuard()
        server = startStandIn()
        // Answers the material lookup with this one template and a zip URL on the same server.
        server.php("vfly/getMaterialById") {
            Reply.ok(listOf(mapOf("bi_id" to "tpl_photo_02", "bi_name" to "Photo", "bi_required" to 1, "sdk_engine" to 1, "bi_url" to server.url() + "/tpl/tpl_photo_02.zip")))
        }
        startAds()
        // The video editor service is started before the editor opens.
        Axis.getService(IVideoEditor3Service::class.java)!!.init()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(MaterialEditService::class.java)!!.start(host, "tpl_photo_02")
        // MaterialEditService only starts the activity for a result; the editor is built from that
        // recorded intent.
        controller = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
        // The input list fills asynchronously, so the test waits for its single image input.
        await { editor.editor?.inputFragment?.view?.findViewById<ViewGroup>(R.id.input_container)?.childCount == 1 }
    }

    private fun tapImage() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // taps closer than 500 ms are ignored
        editor.editor!!.inputFragment!!.view!!.findViewById<ViewGroup>(R.id.input_container).getChildAt(0)
            .findViewById<View>(R.id.choose_tv).performClick()
    }

    @Test
    fun interstitialShowsThenTheInputGoesOn() {
        openLocked()
        val adId = AdIdConfig.getAdmobIds()!!.materialInterstitialAdIdV2!!
        // Waits until the interstitial has loaded, so the tap shows it.
        await { isInterstitialReady(adId) }
        tapImage()
        assertNotNull(findText(decor(editor), "Test ad $adId"))
        // While the ad is up the picker has not started.
        assertNull(shadowOf(editor).nextStartedActivityForResult)
        findText(decor(editor), "Close")!!.performClick()
        // Closing the ad lets the input go on and start the picker.
        assertNotNull(shadowOf(editor).nextStartedActivityForResult)
    }

    @Test
    fun rewardUnlocksOnlyWhenEarned() {
        openLocked()
        // Set before the title is read and before any tap, so both follow the rewarded mode.
        Axis.getService(ABTestService::class.java)!!.getCurAbInfo().inputBeanAdTest = 1
        val title = editor.editor!!.inputFragment!!.view!!.findViewById<TextView>(R.id.title_tv)
        assertEquals("Watch an ad to unlock", title.text.toString())
        tapImage()
        // The rewarded ad appears asynchronously; Skip ends it without a reward.
        await { findText(decor(editor), "Skip") != null }
        findText(decor(editor), "Skip")!!.performClick()
        // A skipped ad leaves the input locked: no picker starts and AdUtils.hasAd still answers
        // true.
        assertNull(shadowOf(editor).nextStartedActivityForResult)
        assertTrue(AdUtils.hasAd(null))

        // A second tap, a second of clock later, shows the ad again.
        tapImage()
        await { findText(decor(editor), "Close") != null }
        // Closing after watching earns the reward: the picker starts, hasAd turns false, and the
        // template's id is stored in the reward-material preference string.
        findText(decor(editor), "Close")!!.performClick()
        assertNotNull(shadowOf(editor).nextStartedActivityForResult)
        assertFalse(AdUtils.hasAd(null))
        assertTrue(PrefsUtil.getString(R.string.pre_key_reward_material_string).contains(",tpl_photo_02&"))
    }
}
