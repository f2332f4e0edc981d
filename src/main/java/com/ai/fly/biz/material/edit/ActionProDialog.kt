/*
 * Shows a paid-upgrade prompt for one material and starts the purchase. The confirm button sends a
 * logged-out user to login and otherwise calls pay(). pay() closes the dialog at once for a VIP
 * rank, or else starts an in-app payment for the material's sku. The dialog is subscribed to the
 * default EventBus from construction until dismiss(), and a PayEvent received in that time runs
 * pay() again and closes the dialog.
 */
package com.ai.fly.biz.material.edit

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.ToastUtil
import analytics.Analytics
import loginevent.PayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis
import rank.VipRank

class ActionProDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.ProActionDialogTheme) : Dialog(context, themeResId), View.OnClickListener {



    /**
     * Set through setMaterialItem before confirm is pressed; while it is null or has no sku, pay()
     * does nothing for a non-VIP user.
     */
    private var materialItem: MaterialItem? = null

    init {
        setContentView(R.layout.dialog_pay_pro_action)
        findViewById<Button>(R.id.payConfirmBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.payCancelBtn).setOnClickListener(this)

        EventBus.getDefault().register(this)
    }

    fun setMaterialItem(item: MaterialItem?) {
        materialItem = item
    }

    fun pay() {
        val loginService = Axis.getService(LoginService::class.java)
        // A missing login service or profile gives null, which never equals the VIP rank, so that
        // user takes the purchase branch.
        if (loginService?.userProfile?.iRank == VipRank.VIP.rank()) {
            ToastUtil.show("pay success")
            dismiss()
        } else {
            val sku = materialItem?.biGoodsExt?.sku
            if (sku != null) {
                val payApi = Axis.getService(PayService::class.java)
                payApi?.startInAppPay(context, sku, "", materialItem?.biGoodsExt?.id
                        ?: 0, materialItem?.biGoodsExt?.type ?: 0, 925)
            }

        }
    }

    override fun dismiss() {
        super.dismiss()
        // Paired with the register call in init; cancel() from the cancel button also closes
        // through dismiss(), so both exits drop the subscription.
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {

        if (v == findViewById<Button>(R.id.payConfirmBtn)) {
            Analytics.getInstance().onEvent("MaterialDialogPayClick")

            if (Axis.getService(LoginService::class.java)?.isLogin() == true) {
                pay()
            } else {
                val activity = ActivityUtils.getActivity(context)
                if (activity != null) {
                    Axis.getService(LoginService::class.java)?.gotoLogin(activity, "material_edit")
                }
            }

        } else if (v == findViewById<TextView>(R.id.payCancelBtn)) {
            cancel()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(payEvent: PayEvent) {
        // pay() runs again after a payment event, so a profile that now has the VIP rank gets the
        // toast and dismissal there; the isShowing check keeps dismiss() from running a second
        // time.
        pay()
        if (isShowing) {
            dismiss()
        }
    }
}
