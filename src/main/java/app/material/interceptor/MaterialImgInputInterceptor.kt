/*
 * Puts an ad in front of a material's input. shouldIntercept and preloadAd ask checkAdAllowed,
 * which looks at membership, stored unexpired reward entries and the material's unlock flags.
 * intercept stores the callback, and tryShowAd picks an interstitial or a rewarded ad from the A/B
 * value inputBeanAdTest and the platform preference. The ad listeners then finish the input
 * through showMaterial (onContinue plus unlocking) or onCancel. setActivity and setMaterial must
 * run before intercept, because tryShowAd returns false without an activity. release clears the
 * state and the InterceptorHolder delegate.
 */
package app.material.interceptor

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import adservice.AdServiceFactory
import app.ads.AdIdConfig
import app.log2.debug
import app.log2.info
import app.permission.StringCallback
import app.webbridge.DownloadCallback
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.login.LoginService
import com.ai.fly.pay.inapp.widget.GpAdLoadingDialog
import com.ai.fly.utils.InterstitialAdUtil
import com.ai.fly.utils.MaterialUtils
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import com.yy.bi.videoeditor.pojo.InputBean
import com.dralavo.commonutil.util.PrefsUtil as SharedPrefUtils
import interceptor.InputInterceptor
import interceptor.InterceptCallback
import tv.athena.core.axis.Axis

class MaterialImgInputInterceptor : InputInterceptor {

    /**
     * Read by checkAdAllowed, isLockMoreMaterial and unlockMaterial; it stays null until
     * setMaterial is called and again after release.
     */
    private var material: MaterialItem? = null
    private var activity: Activity? = null
    /**
     * Replaced on each intercept call, so the listeners only ever notify the latest input's
     * callback.
     */
    private var callback: InterceptCallback? = null
    private var fragment: Fragment? = null

    /**
     * Reset by onAdOpened and set by onUserEarnedReward, then read in onClosed: closing a rewarded
     * ad without earning cancels the input.
     */
    private var rewarded = false

    private val TAG = "MaterialImgInputInterceptor"
    /**
     * A non-null value means an input is waiting for an ad; initialAdListener uses this to decide
     * whether a load result should show the ad or cancel.
     */
    private var loadingDialog: GpAdLoadingDialog? = null

    /**
     * Set only by preloadAd; release frees the reward ad service only when this is true.
     */
    private var useFacebookAd = false

    /**
     * Follows the rewarded path that showRewardedAd starts with loadRewardAd.
     */
    val rewardAdListener = object : StringCallback {
        override fun onAdLoaded(adId: String?) {
            info(TAG, "rewardAdServiceListener onAdLoaded adId:$adId")
            loadingDialog?.dismissSafely()
            // A null id dismisses the dialog but shows nothing and calls no callback. An exception
            // from showing is printed, and the input is also left without a callback.
            if (adId != null) {
                try {
                    AdServiceFactory.getInstance().adService?.rewardAdService()?.showRewardAd(activity!!, adId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onAdOpened(adId: String?) {
            debug(TAG, "rewardAdServiceListener onAdOpened adId:$adId")
            // Cleared on every open so that a reward earned during an earlier ad cannot unlock
            // this one.
            rewarded = false
            if (adId.isNullOrEmpty()) return

            (fragment as? IVeBaseVideoHolder)?.pauseVideo()
        }

        override fun onAdFailedToShow(adId: String?, errorMessage: String?, code: String) {
            ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.load_failed))
            info(TAG, "rewardAdServiceListener onAdFailedToShow adId:$adId errorMessage:$errorMessage")
        }

        override fun onAdLoadFailed(adId: String?, code: String, errorMessage: String?) {
            info(TAG, "rewardAdServiceListener onAdLoadFailed adId:$adId errorMessage:$errorMessage")
            ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.load_failed))
            loadingDialog?.dismissSafely()
            // A load failure cancels the waiting input, while a failure to show (onAdFailedToShow)
            // only shows a toast.
            callback?.onCancel()
        }

        override fun onClosed(adId: String?) {
            debug(TAG, "rewardAdServiceListener onClosed adId:$adId")
            // With an empty id, the video stays paused and the callback is never notified.
            if (adId.isNullOrEmpty()) {
                return
            }

            (fragment as? IVeBaseVideoHolder)?.resumeVideo()
            // Open, earn, close leaves rewarded true, so the input continues and is unlocked; open
            // then close without earning calls onCancel.
            if (rewarded) {
                showMaterial()
            } else {
                callback?.onCancel()
            }
        }

        override fun onUserEarnedReward(adId: String?) {
            info(TAG, "rewardAdServiceListener onUserEarnedReward adId:$adId")
            rewarded = true
        }
    }

    val initialAdListener = object : DownloadCallback {
        override fun onAdOpened(adId: String?) {
            debug(TAG, "initialAdListener onAdOpened adId:$adId")
            if (adId.isNullOrEmpty()) return
            (fragment as? IVeBaseVideoHolder)?.pauseVideo()
        }

        override fun onOpenFailed(errorMsg: String?, errorCode: String) {
            ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.load_failed))
            info(TAG, "initialAdListener onAdFailedToShow errorMessage:$errorMsg errorCode:$errorCode")
        }

        override fun onAdLoadFailed(adId: String?, errorCode: String, errorMsg: String?) {
            ToastUtil.showToast(RuntimeContext.getContext().getString(R.string.load_failed))
            info(TAG, "initialAdListener onAdLoadFailed errorMessage:$errorMsg errorCode:$errorCode")
            // Captured before the dialog is cleared so that only an input with its dialog up is
            // cancelled; a failed preload only shows a toast.
            val waiting = loadingDialog != null
            loadingDialog?.dismissSafely()
            loadingDialog = null
            if (waiting) callback?.onCancel()
        }

        override fun onClosed(adId: String?) {
            debug(TAG, "initialAdListener onClosed adId:$adId")
            if (adId.isNullOrEmpty()) return
            (fragment as? IVeBaseVideoHolder)?.resumeVideo()
            // Any close with a non-empty id continues and unlocks, whether or not the interstitial
            // was watched to the end.
            showMaterial()
        }

        override fun onAdLoaded(adId: String?) {
            // preloadAd's load shows nothing: only an input that asked (its loading dialog is up) shows the ad.
            val dialog = loadingDialog ?: return
            loadingDialog = null
            dialog.dismissSafely()
            val ac = activity ?: return
            InterstitialAdUtil.showInterstitial(ac, adId)
        }
    }

    /**
     * A true result means the ad flow now owns the callback; in the "FB" branch, onContinue has
     * already run before this returns.
     */
    override fun intercept(view: View?, callback: InterceptCallback?): Boolean {
        this.callback = callback
        return tryShowAd()
    }

    /**
     * The bean is ignored; the answer depends only on the current material and membership.
     */
    override fun shouldIntercept(bean: InputBean?): Boolean {
        return checkAdAllowed()
    }

    private fun showMaterial() {
        // The callback is notified before the material is unlocked.
        notifyCallback()
        MaterialUtils.unlockMaterial(material)
    }

    /**
     * Registers this instance in InterceptorHolder only when ads are allowed and both the A/B info
     * and the ad ids exist. On the interstitial branch, the load starts with no dialog, so its
     * onAdLoaded returns early.
     */
    fun preloadAd() {
        if (checkAdAllowed().not()) return

        val abTestService: ABTestService = Axis.getService(ABTestService::class.java)!!
        val curAbInfo = abTestService.getCurAbInfo()
        val ad = AdIdConfig.admobIds
        if (curAbInfo != null && ad != null) {
            // Clears and then sets, so this instance becomes the only delegate.
            InterceptorHolder.clearInterceptor()
            InterceptorHolder.setInterceptor(this)
            if (curAbInfo.inputBeanAdTest == 0) {
                useFacebookAd = false
                ad.materialInterstitialAdIdV2?.let { adId ->
                    // Loaded with the listener, which continues the input when the ad closes.
                    InterstitialAdUtil.loadInterstitial(adId, initialAdListener)
                }
            } else {
                useFacebookAd = true
                val type = SharedPrefUtils.getString(R.string.pre_key_ad_platform)
                if (type == "FB") {
                }
            }
        }
    }

    /**
     * inputBeanAdTest 0 uses an interstitial. Otherwise, the preference value "FB" continues at
     * once, and any other value shows a rewarded ad chosen by whether the material is lock-more.
     */
    private fun tryShowAd(): Boolean {
        if (checkAdAllowed().not()) return false

        activity ?: return false

        val abTestService: ABTestService = Axis.getService(ABTestService::class.java)!!
        val curAbInfo = abTestService.getCurAbInfo()
        val ad = AdIdConfig.admobIds
        if (curAbInfo != null && ad != null) {
            if (curAbInfo.inputBeanAdTest == 0) {
                if (ad.materialInterstitialAdIdV2 == null) return false
                return showInterstitial(ad.materialInterstitialAdIdV2!!)
            } else {
                val type = SharedPrefUtils.getString(R.string.pre_key_ad_platform)
                if (type == "FB") {
                    showMaterial()
                    return true
                } else {
                    // For example, a lock-more material with only materialRewardedAdIdV2 set
                    // passes this check, but the inputLockMoreAdId let yields null, so the result
                    // is false.
                    if (ad.materialRewardedAdIdV2 == null && ad.inputLockMoreAdId == null) return false
                    return if (MaterialUtils.isLockMoreMaterial(material)) {
                        ad.inputLockMoreAdId?.let {
                            showRewardedAd(it)
                        } ?: false
                    } else {
                        ad.materialRewardedAdIdV2?.let {
                            showRewardedAd(it)
                        } ?: false
                    }
                }
            }
        }
        return false
    }

    private fun checkAdAllowed(): Boolean {
        if (isMember2()) return false

        try {
            // Comma-separated "biId&expirySeconds" entries; an unexpired entry for this material skips the ad.
            val string = SharedPrefUtils.getString(R.string.pre_key_reward_material_string, "")
            if (string != null && string.isNotEmpty()) {
                val list = string.split(",")
                list.forEach {
                    if (it.isNotEmpty()) {
                        val id = it.split("&")
                        // Example: the entry "42&5000" checked at 4000 seconds matches biId "42",
                        // and 5000 > 4000, so no ad is needed. An entry without "&" throws at
                        // id[1]; the catch skips the remaining entries and falls through to the
                        // unlock checks.
                        if (id[0] == material?.biId && (id[1].toLong() > System.currentTimeMillis() / 1000)) return false
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The material must both have ad unlock enabled and be an ad-unlock material.
        if (MaterialUtils.isAdUnlockEnabled(material).not()) return false
        return MaterialUtils.isAdUnlockMaterial(material)
    }

    private fun notifyCallback() {
        callback?.onContinue()
    }

    private fun showInterstitial(adId: String): Boolean {
        // A ready ad is shown at once and returns true without a dialog; otherwise a load starts
        // and the dialog waits for initialAdListener.onAdLoaded.
        if (InterstitialAdUtil.isInterstitialReady(adId)) {
            activity?.let { InterstitialAdUtil.showInterstitial(it, adId) }
            return true
        } else {
            // The load is requested only when an activity is set.
            if (activity != null) {
                InterstitialAdUtil.loadInterstitial(adId, initialAdListener)
            }
        }
        loadingDialog = GpAdLoadingDialog(activity!!)
        loadingDialog?.show()
        return true
    }

    private fun showRewardedAd(adId: String): Boolean {
        // The loading dialog shows after the load request and is dismissed by onAdLoaded or
        // onAdLoadFailed.
        AdServiceFactory.getInstance().adService?.rewardAdService()?.loadRewardAd(activity!!, adId, rewardAdListener)
        loadingDialog = GpAdLoadingDialog(activity!!)
        loadingDialog?.show()
        return true
    }

    private fun isMember2(): Boolean {
        var loginService = Axis.getService(LoginService::class.java)!!
        return loginService.isMember()
    }

    /**
     * Drops the activity and material, so a later tryShowAd returns false until setActivity and
     * setMaterial are called again.
     */
    fun release() {
        activity = null
        // Both inner branches call the same release; they differ only in which ad id must be
        // non-null for it to run.
        if (useFacebookAd) {
            if (MaterialUtils.isLockMoreMaterial(material)) {
                AdIdConfig.admobIds?.let { ad ->
                    ad.inputLockMoreAdId?.let {
                        AdServiceFactory.getInstance().adService?.rewardAdService()?.release()
                    }
                }
            } else {
                AdIdConfig.admobIds?.let { ad ->
                    ad.materialRewardedAdIdV2?.let {
                        AdServiceFactory.getInstance().adService?.rewardAdService()?.release()
                    }
                }
            }
        }
        material = null
        // Clears the holder even when another instance is the current delegate.
        InterceptorHolder.clearInterceptor()
    }

    fun setActivity(ac: Activity?) {
        activity = ac
    }

    fun setMaterial(ma: MaterialItem?) {
        material = ma
    }

    /**
     * The fragment is paused and resumed around ads only if it implements IVeBaseVideoHolder.
     */
    fun setFragment(f: Fragment?) {
        fragment = f
    }
}
