/*
 * Reads a JSON list of interactive ad platforms from app config and, when the first enabled entry
 * is OkSpin, hands the LiveData from setUp to an InteractiveAdLoaderImpl. If the list is empty or
 * unparsable during setUp, it registers itself as the key listener and retries in keyChanged. The
 * loader's app key triggers a reward request whose three reward items become expiry timestamps.
 * Material rewards are kept in a shared-preference string and trigger a material fetch delivered
 * to materialCallback, while VIP and watermark rewards are uploaded through LoginService. setUp
 * must run first, since the later steps read the LiveData and callbacks it stores.
 */
package com.ai.fly.material.home.interactive

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.material.home.MaterialHomeServiceImpl
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.MaterialRewardItem
import com.ai.fly.material.home.bean.OkSpinRewardRsp
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.BaseViewModel
import com.google.gson.reflect.TypeToken
import com.yy.mobile.util.pref.SharedPrefUtils
import config.KeyChangedListener
import java.util.Locale
import okspin.InteractiveAdLoaderImpl
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import util.GsonUtil

class InteractiveViewModel : BaseViewModel(), KeyChangedListener {

    /**
     * Created only when the active platform is OkSpin; it stays null otherwise.
     */
    private var adLoader: InteractiveAdLoader<View>? = null

    /**
     * Passed to the loader; it stays null until setUp runs.
     */
    private var viewLiveData: MutableLiveData<View>? = null

    /**
     * Invoked only after a VIP reward upload.
     */
    private var rewardCallback: (() -> Unit)? = null

    /**
     * Receives the first item fetched for a granted material reward.
     */
    private var materialCallback: ((MaterialItem) -> Unit)? = null

    fun currentTimeSeconds(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * Seconds in one day (86,400), used to turn reward day counts into seconds.
     */
    fun getDaySeconds(): Long {
        return 60 * 60 * 24L
    }

    fun setUp(
        callback: MutableLiveData<View>,
        rewardCb: (() -> Unit)?,
        materialCb: ((MaterialItem) -> Unit)?
    ) {
        this.viewLiveData = callback
        rewardCallback = rewardCb

        materialCallback = materialCb
        // read the platform list from config
        val platformList = loadCachedPlatforms()
        if (platformList.isNullOrEmpty()) {
            // not configured yet, wait for the config key to change
            AppConfig.d.h(KEY_PREF_PLATFORM_LIST, this)
        } else {
            // configured, load ad immediately
            loadAdForActivePlatform(platformList)
        }
    }

    /**
     * Returns null when parsing throws, so callers treat bad JSON like an absent list.
     */
    private fun loadCachedPlatforms(): ArrayList<InteractivePlatform>? {
        val platformListString = AppConfig.d.f(KEY_PREF_PLATFORM_LIST, "")
        val prevPlatformType = object : TypeToken<ArrayList<InteractivePlatform>>() {}.type
        return try {
            GsonUtil.fromJson(platformListString, prevPlatformType)
        } catch (e: Exception) {
            null
        }
    }

    private fun loadAdForActivePlatform(platformList: List<InteractivePlatform>?) {
        // Only the first platform with stateOn set is considered; later enabled entries are
        // ignored.
        val activePlatform = platformList?.firstOrNull { it.stateOn }
        // The match ignores case, so "okspin" matches too; any other type, or no enabled platform,
        // loads nothing.
        if (activePlatform?.type?.toUpperCase(Locale.US) == InteractiveType.OkSpin.name.toUpperCase(
                Locale.US
            )
        ) {
            adLoader = InteractiveAdLoaderImpl()
            // The lambda receives an app key from the loader and uses it to request the reward.
            adLoader?.load(viewLiveData) { appKey ->
                val homeService = Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl
                newCall(homeService.fetchInteractiveReward(appKey)) { result ->
                    (result?.data as RestResponse<OkSpinRewardRsp>?)?.data?.let {
                        storeMaterialReward(it.materialReward)
                        grantWatermarkReward(it.watermarkReward)
                        grantVipReward(it.subcripReward)
                    }
                }
            }
        }
    }

    /**
     * An empty or unparsable list is ignored here, so nothing loads until a later change.
     */
    override fun keyChanged(valuse: String) {
        val platformList = loadCachedPlatforms()
        if (!platformList.isNullOrEmpty()) {
            loadAdForActivePlatform(platformList)
        }
    }

    private fun storeMaterialReward(rewardResp: MaterialRewardItem?) {
        rewardResp?.also {
            val times = it.times ?: return
            val startTime = it.lastNotify ?: return
            val bid = it.biId ?: return

            var materialRewardString = SharedPrefUtils.getString(R.string.pre_key_reward_material_string, "")
            // Expiry in epoch seconds, times days after lastNotify: times 3 and lastNotify
            // 1,000,000 give 1,259,200.
            val reward = times * getDaySeconds() + startTime

            val newStr: String
            if (materialRewardString.isNullOrEmpty()) {
                // Entries are stored as ",bid&expiry" pieces, so the string begins with a comma.
                newStr = "," + bid + "&" + reward
            } else {
                try {
                    // drop entries whose reward has already expired
                    val ids = materialRewardString.split(",")
                    // Example: ",7&100,9&2000000000" at now 1,500,000 splits into "", "7&100" and
                    // "9&2000000000"; the empty piece is skipped and only "7&100" is removed.
                    ids.forEach { id ->
                        if (id.isNotEmpty() && id.split("&")[1].toLong() < currentTimeSeconds()) {
                            materialRewardString = materialRewardString.replace("," + id, "")
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Continuing the example with bid 42 gives ",9&2000000000,42&1259200".
                newStr = "$materialRewardString,$bid&$reward"
            }
            SharedPrefUtils.put(R.string.pre_key_reward_material_string, newStr)
            // The granted material is looked up by bid and passed on through onRewardResponse.
            val fetchTask = Axis.getService(MaterialEditService::class.java)
                ?.getMaterialById(bid)
            newCall(fetchTask) { result ->
                onRewardResponse(result.data)
            }
        }
    }

    private fun onRewardResponse(response: Any?) {
        response?.also {
            // Missing data or an empty list leaves materialCallback uncalled.
            val task = (it as RestResponse<*>).data ?: return
            val item = (task as List<MaterialItem>).firstOrNull() ?: return
            materialCallback?.invoke(item)
        }
    }

    private fun grantVipReward(vipRewardResp: MaterialRewardItem?) {
        vipRewardResp?.also {
            val times = it.times ?: return
            val startTime = it.lastNotify ?: return
            Axis.getService(LoginService::class.java)?.also {
                // Same formula as for materials; an expiry already in the past is uploaded as 0
                // below.
                val reward = times * getDaySeconds() + startTime
                if (reward <= it.vipExpirationTime) {
                    it.vipExpirationTime
                }
                it.uploadVipExpirationTime(if (reward < currentTimeSeconds()) 0 else reward)
                // Runs only when LoginService is available, after the upload.
                rewardCallback?.invoke()
            }
        }
    }

    private fun grantWatermarkReward(watermarkRewardResp: MaterialRewardItem?) {
        watermarkRewardResp?.also {
            val times = it.times ?: return
            val startTime = it.lastNotify ?: return
            Axis.getService(LoginService::class.java)?.also {
                val reward = times * getDaySeconds() + startTime
                if (reward <= it.hideWaterMaskExpirationTime) {
                    it.hideWaterMaskExpirationTime
                }
                // Expired watermark rewards are uploaded as 0; unlike VIP, no callback follows.
                it.uploadHideWaterMaskExpirationTime(if (reward < currentTimeSeconds()) 0 else reward)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Uses the same key and listener as the call in setUp.
        AppConfig.d.i(KEY_PREF_PLATFORM_LIST, this)
    }

    companion object {
        /**
         * Config key whose value is the JSON platform list.
         */
        private const val KEY_PREF_PLATFORM_LIST = "interactive_platform"
    }
}
