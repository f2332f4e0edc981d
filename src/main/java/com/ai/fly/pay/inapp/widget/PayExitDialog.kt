package com.ai.fly.pay.inapp.widget

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.formatPrice
import com.ai.fly.pay.inapp.openPrivacy
import com.ai.fly.pay.inapp.openSubPrivacy
import com.android.billingclient.api.SkuDetails
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.DensityUtil
import com.zhpan.bannerview.BannerViewPager

class PayExitDialog : Dialog, View.OnClickListener {

    companion object {

        const val BUTTON_CLOSE = -99

        const val BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE

        const val BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE
    }

    private var ctx: Context? = null

    private var btnClickListener: DialogInterface.OnClickListener? = null

    private var bannerViewPager: BannerViewPager<Pic>? = null

    private var picList: List<Pic>? = null
    private var skuDetails: SkuDetails? = null
    private var goods: MoreInfo? = null

    constructor(ctx: Context, picList: List<Pic>?, skuDetails: SkuDetails?, goods: MoreInfo?) : super(ctx, R.style.PayExitDialogTheme) {
        this.ctx = ctx
        this.picList = picList
        this.skuDetails = skuDetails
        this.goods = goods
    }

    fun initBanner() {
        bannerViewPager = findViewById(R.id.bannerView)

        if (picList == null || picList!!.isEmpty()) {
            bannerViewPager?.visibility = View.GONE
        } else {
            picList?.let { list ->
                bannerViewPager?.let { pager ->
                    val rootWidth = findViewById<LinearLayout>(R.id.rootLl).layoutParams.width

                    val bannerHeight = (rootWidth / 2.5f).toInt()
                    val bannerLp = findViewById<BannerViewPager<Pic>>(R.id.bannerView).layoutParams?.apply {
                        this.width = rootWidth
                        this.height = bannerHeight
                    } ?: LinearLayout.LayoutParams(rootWidth, bannerHeight)
                    pager.layoutParams = bannerLp
                    pager.setCanLoop(true)
                    pager.setAutoPlay(true)
                    pager.setIndicatorSliderColor(Color.parseColor("#00000000"), Color.parseColor("#00000000"))
                    pager.setIndicatorSlideMode(2)
                    pager.setIndicatorMargin(0, 0, 0, DensityUtil.dip2px(4f))
                    pager.setIndicatorGravity(0)
                    pager.setAdapter(PicBannerAdapter(ctx))
                    pager.setPageMargin(DensityUtil.dip2px(15f))
                    pager.setRevealWidth(DensityUtil.dip2px(15f))
                    pager.setPageStyle(4)
                    pager.create(list)
                    pager.visibility = View.VISIBLE
                }
            }
        }

    }

    fun updateDesc() {
        val priceAmountMicros = skuDetails?.subscriptionPeriod
        val priceLabel = skuDetails?.price
        val descTemplate = goods?.desc

        if (priceAmountMicros == null || priceLabel == null || descTemplate == null) {
            findViewById<TextView>(R.id.descTv).text = ""
            findViewById<TextView>(R.id.descTv).visibility = View.GONE
        } else {
            var descContent = descTemplate.replace("\$\$", formatPrice(priceAmountMicros, priceLabel), true)

            if (!TextUtils.isEmpty(descContent)) {
                findViewById<TextView>(R.id.descTv).text = descContent
                findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.descTv).text = ""
                findViewById<TextView>(R.id.descTv).visibility = View.GONE
            }
        }

    }

    fun updateDetailDesc() {
        val priceAmountMicros = skuDetails?.subscriptionPeriod
        val priceLabel = skuDetails?.price
        val detailDescTemplate = goods?.detailDesc

        if (priceAmountMicros == null || priceLabel == null || detailDescTemplate == null) {
            findViewById<TextView>(R.id.detailDescTv).text = ""
            findViewById<TextView>(R.id.detailDescTv).visibility = View.GONE
        } else {
            var detailDescContent = detailDescTemplate.replace("\$\$", formatPrice(priceAmountMicros, priceLabel), true)

            findViewById<TextView>(R.id.detailDescTv).text = detailDescContent
            findViewById<TextView>(R.id.detailDescTv).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.positiveTv) -> {
                btnClickListener?.onClick(this, BUTTON_POSITIVE)

            }

            findViewById<ImageView>(R.id.exitIv) -> {
                btnClickListener?.onClick(this, BUTTON_CLOSE)
            }

            findViewById<TextView>(R.id.subPrivacyTv) -> {
                ActivityUtils.getActivity(ctx)?.let {
                    openSubPrivacy(it)
                }
            }

            findViewById<TextView>(R.id.privacyTv) -> {
                ActivityUtils.getActivity(ctx)?.let {
                    openPrivacy(it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_exit_dialog)

        // 设置宽度为屏幕的80%
        findViewById<LinearLayout>(R.id.rootLl).layoutParams = FrameLayout.LayoutParams((DensityUtil.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        initBanner()

        updateDesc()

        updateDetailDesc()

        findViewById<TextView>(R.id.positiveTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.exitIv).setOnClickListener(this)
        findViewById<TextView>(R.id.privacyTv).setOnClickListener(this)
        findViewById<TextView>(R.id.subPrivacyTv).setOnClickListener(this)

    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        btnClickListener = listener
    }

    fun startBannerLoop() {
        bannerViewPager?.startLoop()
    }

    fun stopBannerLoop() {
        bannerViewPager?.stopLoop()
    }

}
