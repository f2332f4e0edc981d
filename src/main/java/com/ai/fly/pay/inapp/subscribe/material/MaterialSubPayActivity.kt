package com.ai.fly.pay.inapp.subscribe.material

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import billing.AcknowledgePurchaseResult
import billing.PurchaseWrapper
import billing.QuerySkuDetailsResult
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.*
import com.ai.fly.pay.inapp.subscribe.SubPayViewModel
import com.ai.fly.pay.inapp.widget.Pic
import com.ai.fly.pay.inapp.widget.PicBannerAdapter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.AppService
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.log.MLog
import com.zhpan.bannerview.BannerViewPager
import com.dralavo.commonutil.util.ToastUtil
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils

class MaterialSubPayActivity : BizBaseActivity(), View.OnClickListener {

    companion object {
        fun start(activity: Activity, requestCode: Int, id : Int, bId: String) {
            val intent = Intent(activity, MaterialSubPayActivity::class.java)
                .putExtra("ext_id", id)
                .putExtra("ext_bi_id", bId)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.pay_activity_anim_fade_in, R.anim.pay_activity_anim_fade_out)
        }
    }

    val subPayViewModel by lazy {
        ViewModelProvider(this).get(SubPayViewModel::class.java)
    }

    val goodsViewModel by lazy {
        ViewModelProvider(this).get(MaterialSubGoodsViewModel::class.java)
    }

    var bannerViewPager: BannerViewPager<Pic>? = null

    var pics: List<Pic>? = null

    var purchasesQueried: Boolean = false
    var purchasePending: Boolean = false

    // 当前商品
    var skuDetails: SkuDetails? = null
    var moreInfo: MoreInfo? = null

    var productId: Int = 0
    var biId: String? = ""

    override fun getLayoutId() = R.layout.pay_material_activity

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.pay_activity_anim_fade_in, R.anim.pay_activity_anim_fade_out)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bannerViewPager = findViewById(R.id.bannerView)

        val itemWidth = (DensityUtil.getScreenWidth() * 0.8F).toInt()

        val contentLL = findViewById<LinearLayout>(R.id.contentLL)
        contentLL.layoutParams?.apply {
            this.width = itemWidth
            contentLL.layoutParams = this
        }

        findViewById<TextView>(R.id.titleTv).text = getString(
            R.string.pay_material_lock_title,
            Axis.getService(AppService::class.java)?.appName()
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        productId = intent.getIntExtra("ext_id", 0)
        if(productId <= 0){
            ToastUtil.showToast("server error")
            finish()
            return
        }
        biId = intent.getStringExtra("ext_bi_id")

        showLoadingView()
        subPayViewModel.setBizLabel("material_lock")
        goodsViewModel.sourceType = productId
        goodsViewModel.loadGoods()
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.positiveTv).setOnClickListener(this)
        findViewById<TextView>(R.id.privacyTv).setOnClickListener(this)
        findViewById<TextView>(R.id.subPrivacyTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.exitIv).setOnClickListener(this)

        observeGoods()
        observeSkuDetails()
        observeSubPayResult()
        observePurchaseResult()
        observePurchases()
    }

    override fun requestActivityFeature() = 192

    override fun onClick(v: View?) {
        when {
            v === findViewById<ImageView>(R.id.exitIv) -> {
                Analytics.getInstance().onEvent("MaterialSubLockClose", productId.toString())
                finish()
            }
            v === findViewById<TextView>(R.id.subPrivacyTv) -> {
                openSubPrivacy(this)
            }
            v === findViewById<TextView>(R.id.privacyTv) -> {
                openPrivacy(this)
            }
            v === findViewById<TextView>(R.id.positiveTv) -> {
                val param = HashMap<String, String>()
                param["bid"] = biId ?: "null"
                param["sku"] = skuDetails?.sku ?: "null"
                param["price"] = skuDetails?.price ?: "null"
                param["net"] = NetworkUtils.getNetworkType(this)
                param["country"] = Axis.getService(CommonService::class.java)?.getCountry() ?: ""
                Analytics.getInstance().onEventWithParams("MaterialSubLockConfirm", "material_lock", param)

                skuDetails?.let { skuDetails ->
                    purchasePending = true
                    subPayViewModel.launchBillingFlow(this, skuDetails)
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 8.0 上不锁定屏幕方向
        requestedOrientation =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        Analytics.getInstance().onEvent("MaterialSubLockShow", productId.toString())
    }

    override fun onPause() {
        super.onPause()
        bannerViewPager?.stopLoop()
    }

    override fun onResume() {
        super.onResume()
        bannerViewPager?.startLoop()
    }

    fun observeGoods() {
        goodsViewModel.goodsLiveData.observe(this, { goodsData ->
            onGoodsLoaded(goodsData)
        })
    }

    fun observeSkuDetails() {
        subPayViewModel.getSkuDetailsLiveData().observe(this, { skuDetailsResult ->
            onSkuDetailsLoaded(skuDetailsResult)
        })
    }

    fun observeSubPayResult() {
        subPayViewModel.getPurchasesLiveData().observe(this, { acknowledgePurchaseResult ->
            onSubPayResult(acknowledgePurchaseResult)
        })
    }

    fun observePurchaseResult() {
        subPayViewModel.getBillingResultLiveData().observe(this, { wrapper ->
            onPurchaseResult(wrapper)
        })
    }

    fun observePurchases() {
        subPayViewModel.getAcknowledgeLiveData().observe(this, { purchases ->
            onPurchasesRestored(purchases)
        })
    }

    fun queryLastPurchases() {
        showLoadingView()
        MLog.info("MaterialSub", "start query last purchases")
        subPayViewModel.queryPurchases(BillingClient.SkuType.SUBS)
    }

    fun querySkuDetails(skuList: List<String>) {
        MLog.info("MaterialSub", "start query sku detail")
        if (skuList.isNotEmpty()) {
            showLoadingView()
            subPayViewModel.querySkuDetails(skuList, BillingClient.SkuType.SUBS)
        }
    }

    fun bindDesc() {
        val subValueStr = skuDetails?.subscriptionPeriod
        val subPriceStr = skuDetails?.price
        val desc = moreInfo?.getDesc()
        if (subValueStr != null && subPriceStr != null && desc != null) {
            var str = desc.replace("\$\$", formatPrice(subValueStr, subPriceStr), ignoreCase = true)
            if (!TextUtils.isEmpty(str)) {
                findViewById<TextView>(R.id.descTv).run {
                    text = str
                    visibility = View.VISIBLE
                }
                return
            }
        }

        findViewById<TextView>(R.id.descTv).run {
            text = ""
            visibility = View.GONE
        }
    }

    fun bindDetailDesc() {
        val subValueStr = skuDetails?.subscriptionPeriod
        val subPriceStr = skuDetails?.price
        val detailDesc = moreInfo?.getDetailDesc()
        if (subValueStr != null && subPriceStr != null && detailDesc != null) {
            var str = detailDesc.replace("\$\$", formatPrice(subValueStr, subPriceStr), ignoreCase = true)
            if (!TextUtils.isEmpty(str)) {
                findViewById<TextView>(R.id.detailDescTv).run {
                    text = str
                    visibility = View.VISIBLE
                }
                return
            }
        }

        findViewById<TextView>(R.id.detailDescTv).run {
            text = ""
            visibility = View.GONE
        }
    }


    fun onGoodsLoaded(goodsData: GoodsResponse.GoodsData?) {
        // 商品信息
        goodsData?.let { data ->
            pics = data.pics
            showBanner()
        }
        val renewableInfoList = ArrayList<MoreInfo>()
        goodsData?.payConfigs?.let { payConfigs ->
            renewableInfoList.addAll(payConfigs)
        }
        if (renewableInfoList.isEmpty()) {
            val errorTip = if (NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) {
                "server error"
            } else {
                "network error"
            }
            hideLoadingView()
            ToastUtil.showToast(errorTip)
            finish()
            return
        }
        moreInfo = renewableInfoList[0]
        if (TextUtils.isEmpty(moreInfo?.getSku())) {
            val errorTip = if (NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) {
                "server error"
            } else {
                "network error"
            }
            hideLoadingView()
            ToastUtil.showToast(errorTip)
            finish()
            return
        }
        moreInfo?.getSku()?.let { sku ->
            val skuList = ArrayList<String>()
            skuList.add(sku)
            querySkuDetails(skuList)
        }
    }

    fun onSkuDetailsLoaded(skuDetailsResult: QuerySkuDetailsResult?) {
        hideLoadingView()
        if (skuDetailsResult?.code == BillingClient.BillingResponseCode.OK
            && !skuDetailsResult.skuDetailList.isNullOrEmpty()
        ) {
            skuDetailsResult.skuDetailList?.let { skuDetailList ->
                skuDetails = skuDetailList[0]
                bindDesc()
                bindDetailDesc()
                if (!purchasesQueried) {
                    queryLastPurchases()
                    purchasesQueried = true
                }
            }
        } else {
            showErrorDialog(getBillingErrorMessage(skuDetailsResult?.code))
        }
    }

    fun onSubPayResult(purchasesWrapper: AcknowledgePurchaseResult?) {
        hideLoadingView()
        when (purchasesWrapper?.code) {
            BillingClient.BillingResponseCode.OK -> {
                showAlreadyPurchasedDialog(purchasesWrapper.purchaseList)
            }
            10086 -> {
                // 不提示错误
            }
            else -> {
                showErrorDialog(getBillingErrorMessage(purchasesWrapper?.code))
            }
        }
    }

    // 购买结果回调
    fun onPurchaseResult(purchasesWrapper: PurchaseWrapper?) {
        hideLoadingView()
        when {
            purchasesWrapper?.code == BillingClient.BillingResponseCode.OK
                && !purchasesWrapper.purchaseList.isNullOrEmpty() -> {
                acknowledgePurchases(purchasesWrapper.purchaseList!!)
                reportPurchases(purchasesWrapper.purchaseList!!)
            }

            // 无购买记录或用户取消
            purchasesWrapper?.code == BillingClient.BillingResponseCode.OK
                || purchasesWrapper?.code == BillingClient.BillingResponseCode.USER_CANCELED -> {
                if (purchasePending) {
                    purchasePending = false
                    skuDetails?.let {
                        reportPurchaseResult(purchasesWrapper.code, it)
                    }
                }
            }

            else -> {
                // 显示错误
                showErrorDialog(getBillingErrorMessage(purchasesWrapper?.code))
                // 上报结果
                val param = mapOf("result" to "Failed(${purchasesWrapper?.code})")
                Analytics.getInstance().onEventWithParams(
                    "BillingStartPayFlow",
                    "material_lock",
                    HashMap<String, String>().apply { putAll(param) }
                )
            }
        }
    }

    fun onPurchasesRestored(purchasesWrapper: AcknowledgePurchaseResult?) {
        // 10086: every purchase was acknowledged before; any other code than OK is a failed acknowledge
        if (purchasesWrapper?.code == BillingClient.BillingResponseCode.OK || purchasesWrapper?.code == 10086) {
            onPurchaseSuccess(purchasesWrapper.purchaseList)
        } else {
            showErrorDialog(getBillingErrorMessage(purchasesWrapper?.code))
        }
    }

    fun acknowledgePurchases(purchaseList: List<Purchase>) {
        subPayViewModel.acknowledgePurchases(purchaseList)
    }

    fun reportPurchaseResult(code: Int, skuDetails: SkuDetails) {
        val param = HashMap<String, String>()
        param["code"] = code.toString()
        param["sku"] = skuDetails.sku
        param["price"] = skuDetails.price
        param["net"] = NetworkUtils.getNetworkType(this)
        param["country"] = (Axis.getService(CommonService::class.java)?.getCountry() ?: "")
        Analytics.getInstance().onEventWithParams("BillingPurchaseResult", "material_lock", param)
    }

    fun reportPurchases(purchaseList: List<Purchase>) {
        for (purchase in purchaseList) {
            val param = HashMap<String, String?>()
            param["code"] = BillingClient.BillingResponseCode.OK.toString()
            param["price"] = skuDetails?.price
            param["sku"] = purchase.skus.firstOrEmpty()
            param["net"] = NetworkUtils.getNetworkType(this)
            param["orderId"] = purchase.orderId
            param["token"] = purchase.purchaseToken
            param["time"] = purchase.purchaseTime.toString()
            param["state"] = purchase.purchaseState.toString()
            param["country"] = Axis.getService(CommonService::class.java)?.getCountry() ?: ""
            Analytics.getInstance().onEventWithParams("BillingPurchaseResult", "material_lock", param)
        }
    }

    // 购买结果，或已有订阅
    fun onPurchaseSuccess(purchaseList: List<Purchase>?) {
        purchaseList ?: return
        Axis.getService(LoginService::class.java)?.setSubsPurchase(purchaseList)
        ToastUtil.showToast("Purchase success!")
        MLog.info("MaterialSub", "return result - Purchase success")
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    fun onPurchaseConfirmed(
        purchases: List<Purchase>,
        dialog: DialogInterface,
        which: Int
    ) {
        onPurchaseSuccess(purchases)
    }

    fun showErrorDialog(message: String?) {
        try {
            AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(
                    getString(R.string.confirm),
                    null
                ).show()
        } catch (e: Exception) {
        }
    }

    fun showAlreadyPurchasedDialog(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) return
        try {
            AlertDialog.Builder(this)
                .setMessage("You have purchased this product")
                .setPositiveButton("OK") { dialog, which ->
                    purchases?.let {
                        onPurchaseConfirmed(purchases, dialog, which)
                    }
                }
                .show()
        } catch (e: Exception) {
        }
    }

    fun showBanner() {
        if (pics == null || pics!!.isEmpty()) {
            bannerViewPager?.visibility = View.GONE
        } else {
            bannerViewPager?.let { bannerView ->
                val itemWidth = (DensityUtil.getScreenWidth() * 0.8F).toInt()
                val itemHeight = (itemWidth / 2.5F).toInt()
                var params: ViewGroup.LayoutParams? = bannerView.layoutParams
                if (params == null) {
                    params = LinearLayout.LayoutParams(itemWidth, itemHeight)
                } else {
                    params.width = itemWidth
                    params.height = itemHeight
                }
                bannerView.layoutParams = params
                bannerView.setCanLoop(true)
                bannerView.setAutoPlay(false)
                bannerView.setIndicatorSliderColor(Color.parseColor("#00000000"), Color.parseColor("#00000000"))
                bannerView.setIndicatorSlideMode(2)
                bannerView.setIndicatorMargin(0, 0, 0, DensityUtil.dip2px(4F))
                bannerView.setIndicatorGravity(0)
                bannerView.setAdapter(PicBannerAdapter(this@MaterialSubPayActivity))
                bannerView.setPageMargin(DensityUtil.dip2px(15F))
                bannerView.setRevealWidth(DensityUtil.dip2px(15F))
                bannerView.setPageStyle(4)
                bannerView.create(pics)
                bannerView.visibility = View.VISIBLE
            }
        }
    }

}
