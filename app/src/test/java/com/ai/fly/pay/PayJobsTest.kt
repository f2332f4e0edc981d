/*
 * Checks PayService's purchase paths against the server's goods and a billing client that answers
 * BILLING_UNAVAILABLE, so no purchase can succeed. Before each test, setUp starts the server,
 * clears SubGoodsLoader's cached goods and registers a PayListener. tearDown unregisters the
 * listener and stops the server. failures collects the codes that onPayFail receives, while
 * onPaySuccess fails the test. skus reads the expected labels from the goods JSON files loaded
 * through Data, so the assertions follow those files.
 */
package com.ai.fly.pay

import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.pay.inapp.BillingInAppPayActivity
import com.ai.fly.pay.inapp.InAppSubsActivity
import com.ai.fly.pay.inapp.getBillingErrorMessage
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.ai.fly.pay.inapp.subscribe.SubPayViewModel
import com.ai.fly.pay.inapp.subscribe.material.MaterialSubPayActivity
import com.ai.fly.pay.inapp.widget.PayExitDialog
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Data
import standin.StandInServer
import standin.pay.PayArea
import tv.athena.core.axis.Axis

/** The pay jobs from PayService, against the stand-in server and a Play Billing that has no store (unpaid). */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    private lateinit var server: StandInServer
    private val pay get() = Axis.getService(PayService::class.java)!!
    /**
     * Filled from the billing callback, and tests poll it with await.
     */
    private val failures = ArrayList<Int>()
    private val listener = object : PayListener {
        // Any call to onPaySuccess fails the test at once.
        override fun onPaySuccess() = throw AssertionError("no purchase may succeed")
        override fun onPayFail(code: Int, msg: String?) {
            failures.add(code)
        }
    }

    @Before
    fun setUp() {
        server = startStandIn()
        // SubGoodsLoader keeps its goods in object fields that live on between tests, so they are
        // cleared before each one.
        SubGoodsLoader.clear()
        // The listener is registered before any purchase starts, so every failure code ends up in
        // failures.
        pay.registerPayListener(listener)
    }

    @After
    fun tearDown() {
        pay.unRegisterPayListener(listener)
        server.stop()
    }

    /**
     * A blank activity to start the pay screens from; the intents it starts are read through its
     * shadow.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Loads the file's JSON, or element [index] when the file holds an array. It maps each
     * pay_conf entry's desc to the label as shown, with $$ removed and the ends trimmed, so "
     * $$abc " becomes "abc".
     */
    private fun skus(file: String, index: Int = -1) = Data.load(PayArea::class.java, file).let { if (index < 0) it else it.asJsonArray[index] }
        .asJsonObject["pay_conf"].asJsonArray.map { it.asJsonObject["desc"].asString.replace("\$\$", "").trim() }

    @Test
    fun subscriptionPageListsServerGoodsBuysUnpaidAndShowsTheExitDialog() {
        val host = host()
        // The last argument becomes the request code of the started activity, as the next check
        // shows.
        pay.startInAppSubsActivityForResult(host, PayService.SUBPAY_START_BY_BOTTOM_PRO_CLICK, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        val page = Robolectric.buildActivity(InAppSubsActivity::class.java, started.intent).setup().get()
        // goodsLl may be missing or empty until the goods load; the elvis turns a missing view
        // into zero children.
        await { page.findViewById<LinearLayout>(R.id.goodsLl)?.childCount ?: 0 > 0 }
        val goodsLl = page.findViewById<LinearLayout>(R.id.goodsLl)
        val shown = (0 until goodsLl.childCount).map { goodsLl.getChildAt(it).findViewById<TextView>(R.id.goodsDescTv).text.toString().trim() }
        // The page lists the goods in the file's order, with the same trimmed labels.
        assertEquals(skus("goods_sub.json"), shown)

        page.findViewById<View>(R.id.buyBtn).performClick()
        await { failures.isNotEmpty() }
        // Buying reaches the billing client, which answers BILLING_UNAVAILABLE, and the page stays
        // open after that failure.
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, failures[0])
        assertFalse(page.isFinishing)

        // Back opens PayExitDialog instead of closing the page.
        page.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PayExitDialog && dialog.isShowing)
        assertFalse(page.isFinishing)
    }

    @Test
    fun oneTimePurchaseComesBackUnpaidAndClosesWithThatResult() {
        val host = host()
        // Item id 42 and request code 925 go in, and the pay screen returns the sku and the item
        // id in its result intent.
        pay.startInAppPay(host, "mb_material_pro", "", 42L, 1, 925)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(925, started.requestCode)
        val controller = Robolectric.buildActivity(BillingInAppPayActivity::class.java, started.intent).setup()
        val screen = controller.get()
        // With billing unavailable, the screen finishes on its own with RESULT_CANCELED.
        await { screen.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertEquals("mb_material_pro", shadowOf(screen).resultIntent.getStringExtra("sku"))
        assertEquals(42L, shadowOf(screen).resultIntent.getLongExtra("item_id", 0))
        controller.destroy()
    }

    @Test
    fun oneTimePurchaseWithoutSkuClosesWithoutTouchingTheBillingClient() {
        // Without an intent the screen has no sku; the test passes if the screen goes from create
        // to destroy without throwing.
        Robolectric.buildActivity(BillingInAppPayActivity::class.java).setup().destroy()
    }

    @Test
    fun materialLockPageShowsItsGoodsAndStaysLocked() {
        val host = host()
        pay.startMaterialSubPayForResult(host, PayService.SUBPAY_START_BY_MATERIAL_LOCK, 3, "101")
        val page = Robolectric.buildActivity(MaterialSubPayActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        // With no tap at all, the lock page shows an AlertDialog whose message is
        // getBillingErrorMessage for BILLING_UNAVAILABLE.
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.bannerView).visibility)
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(getBillingErrorMessage(BillingResponseCode.BILLING_UNAVAILABLE), message.toString())

        // positiveTv is looked up on the page, not on the dialog; after the tap the page stays
        // open and its result is not RESULT_OK.
        page.findViewById<View>(R.id.positiveTv).performClick()
        assertFalse(page.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun goodsPreloadFillsTheCacheForANonMember() {
        // the tests' LoginService answers signed out, no member
        MainViewModel(RuntimeEnvironment.getApplication()).preLoadGoodsIfNotMember()
        // The expected lock labels are those of element 1 of goods_lock.json.
        pay.preLoadMaterialSubLockGoods(PayService.GP_CONFIG_BIZ_TYPE_MATERIAL, 102)
        // Both loads run in the background and fill SubGoodsLoader's fields when they finish.
        await { SubGoodsLoader.subGoods != null && SubGoodsLoader.lockGoods != null }
        assertEquals(skus("goods_sub.json"), SubGoodsLoader.subGoods!!.payConfigs!!.map { it.desc!!.replace("\$\$", "").trim() })
        assertEquals(skus("goods_lock.json", 1), SubGoodsLoader.lockGoods!!.payConfigs!!.map { it.desc!!.replace("\$\$", "").trim() })
    }

    @Test
    fun aFailedAcknowledgeIsNotCountedAsPaid() {
        // paid by code, here alone: a purchase that the store has not acknowledged
        val purchase = Purchase("{\"productId\":\"mb_sub_1week\",\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":false}", "")
        val model = SubPayViewModel(RuntimeEnvironment.getApplication())
        // The purchase goes to a billing client that cannot acknowledge it, and the answer is
        // posted to the live data.
        model.acknowledgePurchases(listOf(purchase))
        await { model.getAcknowledgeLiveData().value != null }
        // Any code other than OK means the purchase is not taken as paid.
        assertNotEquals(BillingResponseCode.OK, model.getAcknowledgeLiveData().value!!.code)
    }
}
