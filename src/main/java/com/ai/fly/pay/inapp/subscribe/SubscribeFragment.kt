/*
 * Lists the subscription goods passed in, fills in their prices once the store's SkuDetails come
 * back, and buys the selected one. Three LiveData of SubPayViewModel drive the flow in order: SKU
 * details, then the purchase result, then the acknowledgement. Only an acknowledged purchase
 * counts as success. A buy tapped before the details arrive is held in buyPending and run when
 * they do.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import billing.AcknowledgePurchaseResult
import billing.PurchaseWrapper
import billing.QuerySkuDetailsResult
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.formatPrice
import com.ai.fly.pay.inapp.getBillingErrorMessage
import com.ai.fly.pay.inapp.widget.MultiTextButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.log.Logger
import com.dralavo.commonutil.util.ToastUtil
import tv.athena.core.axis.Axis

/**
 * The offers of the subscription page: one row per goods item with its store price, one selected,
 * and the buy button that runs the subscription purchase through [SubPayViewModel]. A bought and
 * acknowledged subscription is handed to LoginService and closes the page with RESULT_OK; anything
 * else is reported to the PayService listeners as a failure and the page stays.
 */
class SubscribeFragment : Fragment() {

    companion object {
        private const val TAG = "SubscribeFragment"
        private const val EXT_GOODS = "ext_goods"
        private const val EXT_START_BY = "ext_start_by"

        fun newInstance(goods: List<MoreInfo>, startBy: Int): SubscribeFragment {
            return SubscribeFragment().apply {
                arguments = Bundle().apply {
                    // Copied into an ArrayList so the Bundle can hold it as Serializable.
                    putSerializable(EXT_GOODS, ArrayList(goods))
                    putInt(EXT_START_BY, startBy)
                }
            }
        }
    }

    private val subPayViewModel by lazy { ViewModelProvider(this).get(SubPayViewModel::class.java) }

    @Suppress("UNCHECKED_CAST")
    private val goods by lazy { (arguments?.getSerializable(EXT_GOODS) as? ArrayList<MoreInfo>).orEmpty() }
    /**
     * Store details keyed by sku; filled by onSkuDetails and read for prices and the purchase.
     */
    private val skuDetails = HashMap<String, SkuDetails>()
    /**
     * Index into goods of the chosen row; starts at the first.
     */
    private var selected = 0
    /** Code of the SkuDetails query; null while it runs. */
    private var skuQueryCode: Int? = null
    /**
     * Set when the buy button was tapped while the query was still running.
     */
    private var buyPending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pay_subscribe_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the start-by argument the label is biz_sub_-1.
        subPayViewModel.setBizLabel("biz_sub_${arguments?.getInt(EXT_START_BY, -1)}")
        view.findViewById<MultiTextButton>(R.id.buyBtn).setOnClickListener { buyNow() }
        bindGoods()
        subPayViewModel.getSkuDetailsLiveData().observe(viewLifecycleOwner) { onSkuDetails(it) }
        subPayViewModel.getBillingResultLiveData().observe(viewLifecycleOwner) { onPurchaseResult(it) }
        subPayViewModel.getAcknowledgeLiveData().observe(viewLifecycleOwner) { onAcknowledged(it) }
        val skus = goods.mapNotNull { it.sku }
        // Having no sku to ask for counts as an unavailable item, so a tap fails at once instead
        // of waiting.
        if (skus.isEmpty()) skuQueryCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
        else subPayViewModel.querySkuDetails(skus, BillingClient.SkuType.SUBS)
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MultiTextButton>(R.id.buyBtn)?.startAnim()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MultiTextButton>(R.id.buyBtn)?.stopAnim()
    }

    /**
     * Rebuilds every row on each call, so a tap on a row only needs to move selected and call this
     * again.
     */
    private fun bindGoods() {
        val goodsLl = view?.findViewById<LinearLayout>(R.id.goodsLl) ?: return
        goodsLl.removeAllViews()
        goods.forEachIndexed { i, info ->
            val row = layoutInflater.inflate(R.layout.pay_subscribe_item, goodsLl, false)
            val details = skuDetails[info.sku]
            val price = if (details != null) formatPrice(details.subscriptionPeriod, details.price) else ""
            // The $$ in the description becomes the formatted price, or nothing before the details
            // arrive; with no description, the sku is shown.
            row.findViewById<TextView>(R.id.goodsDescTv).text = (info.desc ?: info.sku ?: "").replace("\$\$", price)
            row.findViewById<TextView>(R.id.discountTv).run {
                text = getString(R.string.pay_discount, info.discount)
                visibility = if (info.discount > 0) View.VISIBLE else View.GONE
            }
            row.isSelected = i == selected
            row.setOnClickListener {
                selected = i
                bindGoods()
            }
            goodsLl.addView(row)
        }
        // The button's second line is the chosen goods' detailDesc, with $$ replaced by the
        // store's own price string.
        view?.findViewById<MultiTextButton>(R.id.buyBtn)?.setSubText(getSelectedGoods()?.detailDesc?.replace("\$\$", getSelectedInfo()?.price ?: ""))
    }

    fun getSelectedGoods(): MoreInfo? = goods.getOrNull(selected)

    fun getSelectedInfo(): SkuDetails? = skuDetails[getSelectedGoods()?.sku]

    /**
     * Starts the purchase of the selected offer; without its store details (the query failed) the
     * purchase ends at once with the query's code.
     */
    fun buyNow() {
        val activity = activity ?: return
        val details = getSelectedInfo()
        when {
            details != null -> subPayViewModel.launchBillingFlow(activity, details)
            // While the query still runs, the tap is kept and replayed by onSkuDetails.
            skuQueryCode == null -> buyPending = true
            else -> onPayFailed(skuQueryCode!!)
        }
    }

    private fun onSkuDetails(result: QuerySkuDetailsResult?) {
        // A null result counts as ERROR, so a later tap fails instead of waiting for ever.
        skuQueryCode = result?.code ?: BillingClient.BillingResponseCode.ERROR
        result?.skuDetailList?.forEach { skuDetails[it.sku] = it }
        bindGoods()
        if (buyPending) {
            buyPending = false
            buyNow()
        }
    }

    private fun onPurchaseResult(wrapper: PurchaseWrapper?) {
        val purchases = wrapper?.purchaseList
        // A good code with no purchases starts nothing and reports nothing; any other code is a
        // failure.
        if (wrapper?.code == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            subPayViewModel.acknowledgePurchases(purchases)
        } else if (wrapper?.code != BillingClient.BillingResponseCode.OK) {
            onPayFailed(wrapper?.code ?: BillingClient.BillingResponseCode.ERROR)
        }
    }

    private fun onAcknowledged(result: AcknowledgePurchaseResult?) {
        val code = result?.code
        // Success needs OK or 10086 and at least one purchase. The purchases go to LoginService
        // before the listeners hear of success and the page closes.
        if ((code == BillingClient.BillingResponseCode.OK || code == 10086) && !result.purchaseList.isNullOrEmpty()) {
            Logger.info(TAG, "subscription purchased")
            Axis.getService(LoginService::class.java)?.setSubsPurchase(result.purchaseList)
            Axis.getService(PayService::class.java)?.onPaySuccess()
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            onPayFailed(code ?: BillingClient.BillingResponseCode.ERROR)
        }
    }

    private fun onPayFailed(code: Int) {
        val msg = getBillingErrorMessage(code)
        Logger.info(TAG, "subscription not purchased: $msg")
        // A user cancel shows no toast but still reaches the listeners as a failure.
        if (code != BillingClient.BillingResponseCode.USER_CANCELED) ToastUtil.showToast(msg)
        Axis.getService(PayService::class.java)?.onPayFail(code, msg)
    }
}
