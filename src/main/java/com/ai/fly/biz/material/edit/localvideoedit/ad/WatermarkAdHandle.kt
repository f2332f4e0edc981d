/*
 * Runs a rewarded ad that lifts the video watermark and counts free watermark removals.
 * showRewardAd starts loading the ad and shows a loading dialog. The shared listener shows the ad
 * once it loads. It notes whether a reward was granted between opening and closing. On close it
 * reports either earned or cancel to the callback. setActivity must come before showRewardAd.
 * Separately, the instance keeps an in-memory count of earned free exports, and the companion
 * tracks today's free removals in prefs as "yyyyMMdd-count", checked against a configured daily
 * total.
 */
package com.ai.fly.biz.material.edit.localvideoedit.ad

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.ads.AdIdConfig
import logging.Logger
import app.permission.StringCallback
import adservice.AdServiceFactory
import com.ai.fly.R
import com.ai.fly.pay.inapp.widget.GpAdLoadingDialog
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import tv.athena.config.manager.AppConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 去水印 激励广告逻辑处理
 *
 */
class WatermarkAdHandle {
    /**
     * Both load and show dereference this with !!, so it must be set before showRewardAd; release
     * clears it.
     */
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var callback: Callback2? = null
    /**
     * At close, this tells whether the ad just watched granted its reward.
     */
    private var rewardEarned: Boolean = false
    /**
     * Created by each showRewardAd and dismissed when loading succeeds or fails.
     */
    private var loadingDialog: GpAdLoadingDialog? = null

    /**
     * Read from the ad id config once, on first use; a null or empty id makes showRewardAd return
     * false without loading.
     */
    private val rewardAdId: String? by lazy {
        AdIdConfig.getAdmobIds()?.waterDelRewardedAdId
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setCallback(callback: Callback2?) {
        this.callback = callback
    }

    private val rewardAdListener = object : StringCallback {

        override fun onAdLoaded(adId: String?) {
            Logger.info(TAG, "rewardAdServiceListener onAdLoaded adId:$adId")
            loadingDialog?.dismissSafely()
            // The ad is shown as soon as it loads. An exception from show is only printed, and no
            // callback method runs for it.
            try {
                adId?.let { AdServiceFactory.getInstance().adService?.rewardAdService()?.show(activity!!, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onAdLoadFailed(adId: String?, errorCode: String, errorMessage: String?) {
            // Only a toast reports a load failure; the callback is not called.
            Logger.info(TAG, "rewardAdServiceListener onAdLoadFailed adId:$adId errorMessage:$errorMessage")
            ToastUtil.show(RuntimeContext.getApplicationContext().getString(R.string.load_failed))
            loadingDialog?.dismissSafely()
        }

        override fun onUserEarnedReward(adId: String?) {
            Logger.info(TAG, "rewardAdServiceListener onUserEarnedReward adId:$adId")
            rewardEarned = true
        }

        override fun onAdOpened(adId: String?) {
            Logger.debug(TAG, "rewardAdServiceListener onAdOpened adId:$adId")
            // Cleared on each open, so a reward from an earlier viewing does not count for this
            // one.
            rewardEarned = false
            if (!TextUtils.isEmpty(adId) && fragment is IVeBaseVideoHolder) {
                (fragment as IVeBaseVideoHolder).onRewardAdOpened()
            }
        }

        override fun onAdFailedToShow(adId: String?, errorMessage: String?, errorCode: String) {
            ToastUtil.show(RuntimeContext.getApplicationContext().getString(R.string.load_failed))
            Logger.info(TAG, "rewardAdServiceListener onAdFailedToShow adId:$adId errorMessage:$errorMessage")
        }

        override fun onClosed(adId: String?) {
            Logger.debug(TAG, "rewardAdServiceListener onClosed adId:$adId")
            // Callback fires only for a non-empty id: earned if onUserEarnedReward came after the
            // last open, otherwise cancel.
            if (!TextUtils.isEmpty(adId)) {
                if (fragment is IVeBaseVideoHolder) {
                    (fragment as IVeBaseVideoHolder).onRewardAdClosed()
                }
                if (rewardEarned) {
                    callback?.onRewardEarned(adId!!)
                } else {
                    callback?.onCancel(adId!!)
                }
            }
        }
    }

    /**
     * Returns true once loading has started, not once the ad is shown; the result arrives later
     * through rewardAdListener and callback.
     */
    fun showRewardAd(): Boolean {
        if (TextUtils.isEmpty(rewardAdId)) return false
        rewardAdId?.let { AdServiceFactory.getInstance().adService?.rewardAdService()?.load(activity!!, it, rewardAdListener) }
        loadingDialog = GpAdLoadingDialog(activity!!).also {
            it.show()
        }
        return true
    }

    fun setMaterialItem(materialItem: MaterialItem?) {

    }

    /** Watermark-free exports that watched ads have earned and no export has used yet. */
    var freeTime = 0
        /**
         * Changed only by increaseFreeTime and useFreeTime and kept in memory, unlike the daily
         * count the companion keeps in prefs.
         */
        private set

    /** A watched ad frees one export of its watermark. */
    fun increaseFreeTime() {
        freeTime++
    }

    /** Uses one earned watermark-free export; false when none is left. */
    fun useFreeTime(): Boolean = (freeTime > 0).also { if (it) freeTime-- }

    fun release() {
        activity = null
        // After this, call setActivity again before another showRewardAd.
        AdServiceFactory.getInstance().adService?.rewardAdService()?.release()
    }

    /**
     * Gets one of these calls for each ad close with a non-empty id.
     */
    interface Callback2 {
        fun onRewardEarned(adId: String)
        fun onCancel(adId: String)
    }

    companion object {
        private const val TAG = "WatermarkAdHandle"

        /** The one handle of the editor screen and its view model. */
        val instance by lazy { WatermarkAdHandle() }

        /**
         * Daily free total from app config, default 3, read once on first use.
         */
        private val timesFromConfig = lazy { AppConfig.getInt("config_watermark_free_times", 3) }

        fun getTotalTimes(): Int {
            return timesFromConfig.value
        }

        @JvmStatic
        fun recordFreeTimeUsed() {
            // The value has the form "yyyyMMdd-count". If the stored day is today, the count goes
            // up by one, and an unreadable count counts as 0. An empty value, one without a dash,
            // or one from another day starts again at today-1.
            val key = "watermark_free_times"
            val freeVal = PrefsUtil.getString(key, "")
            // 使用当天时间, 如果跨天根据时区天来划分，每天都有去水印的机会
            val dayVal = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

            val newVal = if (TextUtils.isEmpty(freeVal)) {
                "$dayVal-1"
            } else {
                // yyyyMMdd-使用次数
                val freeList = freeVal.split("-")
                if (freeList.size < 2) {
                    "$dayVal-1"
                } else {
                    val day = freeList[0]
                    if (dayVal == day) {
                        // 同一天，次数+1
                        "$dayVal-${(freeList[1].toIntOrNull() ?: 0) + 1}"
                    } else {
                        // 不同天， 使用次数等于1
                        "$dayVal-1"
                    }
                }
            }
            PrefsUtil.putString(key, newVal)
        }

        @JvmStatic
        fun hasFreeTimes(): Boolean {
            return getRemainingTimes() > 0
        }

        /**
         * 免费去水印剩余次数
         */
        @JvmStatic
        fun getRemainingTimes(): Int {
            // Reads the same prefs value that recordFreeTimeUsed writes. Example with a total of
            // 3: a count of 1 for today gives 2, and a count of 3 or more gives 0. A missing
            // value, a malformed one, or one from another day gives the full 3.
            val freeVal = PrefsUtil.getString("watermark_free_times", "")
            if (TextUtils.isEmpty(freeVal)) {
                return getTotalTimes()
            }
            val freeList = freeVal.split("-")
            if (freeList.size < 2) {
                return getTotalTimes()
            }
            val day = freeList[0]
            val dayVal = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            return if (dayVal == day) {
                // 同一天
                val times = (freeList[1].toIntOrNull() ?: 0)
                if (times < getTotalTimes()) {
                    getTotalTimes() - times
                } else {
                    // 已经用完
                    0
                }
            } else {
                // 不同天
                getTotalTimes()
            }
        }
    }

}
