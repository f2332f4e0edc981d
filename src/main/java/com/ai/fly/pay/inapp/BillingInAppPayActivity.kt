/*
 * Runs a one-off in-app purchase for result. start() launches the activity with sku, biz id, biz
 * type and item id extras. initData passes these to InAppPayViewModel and opens the billing
 * connection while a loading view shows. A successful setup result queries SKU details, and a
 * failed one cancels. The pay result sets RESULT_OK or RESULT_CANCELED with sku and item_id
 * extras, then finishes, and onDestroy disconnects the view model.
 */
package com.ai.fly.pay.inapp

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.ViewModelProviders

import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.commonutil.util.ActivityUtils

/**
 * 一次性商品内购页面，结果通过 setResult 回传 sku 和 item_id
 */
class BillingInAppPayActivity : BizBaseActivity() {

    private var skuId: String? = null
    /**
     * Defaults to 0 when the extra is absent, and is echoed back as item_id in every result.
     */
    private var itemId: Long = 0
    private var bizType = 0

    override fun getLayoutId() = -1
    private val viewModel by lazy { ViewModelProviders.of(this)[InAppPayViewModel::class.java] }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        skuId = intent.getStringExtra(EXTRA_SKU_ID)
        intent.getStringExtra(EXTRA_BIZ_ID)
        itemId = intent.getLongExtra(EXTRA_ITEM_ID, 0)
        bizType = intent.getIntExtra(EXTRA_BIZ_TYPE, 0)
        // An empty or missing sku finishes without calling setResult, so the caller gets Android's
        // default RESULT_CANCELED with null data.
        if (TextUtils.isEmpty(skuId)) {
            finish()
        } else {
            skuId?.let {
                viewModel.setSku(it)
                viewModel.setGoodsType(bizType)
                viewModel.setGoodsId(itemId)
                // The setters run before startConnection, so the view model already holds the sku,
                // type and id when setup begins.
                viewModel.startConnection()
            }
            showLoadingView()
        }
    }

    override fun initListener() {
        super.initListener()
        viewModel.setupResult.observe(this) { handleLoadResult(it) }
        viewModel.payResult.observe(this) { handlePayResult(it) }
    }

    private fun handleLoadResult(it: InAppPayViewModel.BillingSetupResult?) {
        hideLoadingView()
        if (it != null && it.isSuccess) {
            // skuId!! holds here because setup is only started once initData has found a non-empty
            // sku.
            viewModel.querySkuDetails(skuId!!, this)
        } else {
            setResult(RESULT_CANCELED, Intent().putExtra("sku", skuId).putExtra("item_id", itemId))
            finish()
        }
    }

    /**
     * Success maps to RESULT_OK, while failure and a null result map to RESULT_CANCELED. All three
     * attach sku and item_id so the caller can tell which purchase ended.
     */
    private fun handlePayResult(it: InAppPayViewModel.PayResult?) {
        if (it != null) {
            if (it.isSuccess) {
                setResult(RESULT_OK, Intent().putExtra("sku", skuId).putExtra("item_id", itemId))
            } else {
                setResult(RESULT_CANCELED, Intent().putExtra("sku", skuId).putExtra("item_id", itemId))
            }
        } else {
            setResult(RESULT_CANCELED, Intent().putExtra("sku", skuId).putExtra("item_id", itemId))
        }
        hideLoadingView()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 8.0 上不固定屏幕方向，其余版本竖屏
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection opened by startConnection in initData.
        viewModel.disconnect()
    }

    companion object {
        // Intent 参数 key
        private const val EXTRA_SKU_ID = "ext_sku_id"
        private const val EXTRA_BIZ_ID = "ext_biz_id"
        private const val EXTRA_BIZ_TYPE = "ext_biz_type"
        private const val EXTRA_ITEM_ID = "ext_item_id"

        /**
         * 启动一次性购买
         *
         * @param context   上下文
         * @param skuId     商品 sku
         * @param bizId     业务标识
         * @param itemId    项目标识（可选）
         * @param bizType   业务类型
         * @param requestCode   回调 code
         */
        fun start(
            context: Context,
            skuId: String?,
            bizId: String?,
            itemId: Long,
            bizType: Int,
            requestCode: Int
        ) {
            // When this yields null or a destroyed activity, nothing is launched and the caller
            // never gets onActivityResult.
            val activity = ActivityUtils.getActivity(context)
            if (activity != null && !activity.isDestroyed) {
                activity.startActivityForResult(
                    Intent(
                        activity,
                        BillingInAppPayActivity::class.java
                    )
                        .putExtra(EXTRA_SKU_ID, skuId)
                        .putExtra(EXTRA_BIZ_ID, bizId)
                        .putExtra(EXTRA_BIZ_TYPE, bizType)
                        .putExtra(EXTRA_ITEM_ID, itemId),
                    requestCode
                )
            }
        }
    }

}
