/*
 * Supplies the ad-id set that ad code reads, as one GpAdIds object chosen by the platform string.
 * On first use, the object parses a built-in JSON set into defaultGpAdIds. When platform is "GP",
 * each getAdmobIds call re-parses a second built-in set into that same field, then asks remote
 * config for "gpAdmobIdsNew" and falls back to the field. After the "GP" path runs, the field
 * keeps the second set.
 */
package app.ads

import android.text.TextUtils
import com.ad.admob.GpAdIds
import com.dralavo.config.RemoteConfigCenter
import com.dralavo.log.Logger
import json.JsonUtils

object AdIdConfig {


    /**
     * 当前广告接入的渠道
     */
    var platform = "TopOn"


    /**
     * Stays null only while no parse of the built-in JSON has succeeded.
     */
    private var defaultGpAdIds : GpAdIds? = null

    init {

        val gpIds = "{\"materialRewardedAdIdV2\":\"TOPON_PLACEMENT_ID_1\",\"materialInterstitialAdIdV2\":\"TOPON_PLACEMENT_ID_2\",\"mediaPickerAdId\":\"TOPON_PLACEMENT_ID_3\",\"musicSelectAdId\":\"TOPON_PLACEMENT_ID_3\",\"searchBannerAdId\":\"TOPON_PLACEMENT_ID_3\",\"materialEditDownloadAdId\":\"TOPON_PLACEMENT_ID_4\",\"materialEditCompositeAdId\":\"TOPON_PLACEMENT_ID_4\",\"materialEditBottomBannerAdId\":\"TOPON_PLACEMENT_ID_5\",\"appExitDialogAdId\":\"TOPON_PLACEMENT_ID_4\",\"homeMaterialFlowAdId\":\"TOPON_PLACEMENT_ID_6\",\"materialCategoryFlowAdId\":\"TOPON_PLACEMENT_ID_6\",\"splashAdId1\":\"TOPON_PLACEMENT_ID_2\",\"splashAdId2\":\"TOPON_PLACEMENT_ID_7\",\"pushInterstitialAdId\":\"TOPON_PLACEMENT_ID_8\",\"splashScreenInterstitialAdId\":\"TOPON_PLACEMENT_ID_9\",\"inputLockMoreAdId\":\"TOPON_PLACEMENT_ID_1\",\"appOpenAdId\":\"TOPON_PLACEMENT_ID_10\",\"materialEditInterAdId\":\"TOPON_PLACEMENT_ID_11\",\"resultPageBackInterAdId\":\"TOPON_PLACEMENT_ID_12\",\"magicPictureSelectImageInterAdId\":\"TOPON_PLACEMENT_ID_13\",\"magicPictureLockRewardedAdId\":\"TOPON_PLACEMENT_ID_14\",\"musicInterAdId\":\"TOPON_PLACEMENT_ID_15\",\"waterDelRewardedAdId\":\"TOPON_PLACEMENT_ID_16\",\"homePageBannerAdId\":\"TOPON_PLACEMENT_ID_17\",\"homePageBannerAdId2\":\"TOPON_PLACEMENT_ID_18\",\"categoryPageBannerAdId\":\"TOPON_PLACEMENT_ID_19\",\"videoToMusicRewardedAdId\":\"TOPON_PLACEMENT_ID_20\",\"materialEditRewardAdId\":\"TOPON_PLACEMENT_ID_21\"}"
        // A parse error is printed and leaves the field null, so getAdmobIds then returns null on
        // the non-GP path.
        try {
            if (!TextUtils.isEmpty(gpIds)) {
                try {
                    defaultGpAdIds = JsonUtils.fromJson(gpIds,GpAdIds::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The ids, for Kotlin callers that read them as a property. */
    val admobIds: GpAdIds?
        @JvmName("admobIds") get() = getAdmobIds()

    /**
     * Example: with platform "TopOn", remote config is skipped and the init-parsed set is
     * returned. With platform "GP" and no remote value, the set just parsed by loadDefaultAdIds is
     * returned.
     */
    fun getAdmobIds(): GpAdIds? {
        val admobIds = if (platform == "GP") {
            // Runs before the remote read so that the fallback at the return holds this platform's
            // set rather than the init set.
            loadDefaultAdIds()
            RemoteConfigCenter.instance.getObject("gpAdmobIdsNew", GpAdIds::class.java)
        } else {
            defaultGpAdIds
        }

        Logger.info("GpAdIdConfig", "getAdmobIds from AppConfig")

        // The also block runs only when the chosen value is null, and it logs the fallback. The
        // result can still be null if defaultGpAdIds never parsed.
        return admobIds ?: defaultGpAdIds.also {
            Logger.info("GpAdIdConfig", "getAdmobIds from defaultGpAdIds")
        }
    }

    /**
     * Overwrites defaultGpAdIds on every call. A failed parse is printed and keeps whatever set
     * the field held before.
     */
    fun loadDefaultAdIds() {
        val gpIds = "{\"materialRewardedAdIdV2\": \"ADMOB_AD_UNIT_ID_1\",\"materialInterstitialAdIdV2\": \"ADMOB_AD_UNIT_ID_2\",\"mediaPickerAdId\": \"ADMOB_AD_UNIT_ID_3\",\"musicSelectAdId\": \"ADMOB_AD_UNIT_ID_3\",\"searchBannerAdId\": \"ADMOB_AD_UNIT_ID_3\",\"materialEditDownloadAdId\": \"ADMOB_AD_UNIT_ID_4\",\"materialEditCompositeAdId\": \"ADMOB_AD_UNIT_ID_4\",\"materialEditBottomBannerAdId\":\"ADMOB_AD_UNIT_ID_5\",\"appExitDialogAdId\":\"ADMOB_AD_UNIT_ID_4\",\"homeMaterialFlowAdId\":\"ADMOB_AD_UNIT_ID_6\",\"materialCategoryFlowAdId\":\"ADMOB_AD_UNIT_ID_6\",\"splashAdId1\":\"ADMOB_AD_UNIT_ID_7\",\"splashAdId2\":\"ADMOB_AD_UNIT_ID_8\",\"pushInterstitialAdId\":\"ADMOB_AD_UNIT_ID_9\",\"inputLockMoreAdId\":\"ADMOB_AD_UNIT_ID_1\",\"appOpenAdId\":\"ADMOB_AD_UNIT_ID_10\",\"materialEditInterAdId\":\"ADMOB_AD_UNIT_ID_2\",\"resultPageBackInterAdId\":\"ADMOB_AD_UNIT_ID_11\",\"magicPictureSelectImageInterAdId\":\"ADMOB_AD_UNIT_ID_12\",\"magicPictureLockRewardedAdId\":\"ADMOB_AD_UNIT_ID_13\",\"musicInterAdId\":\"ADMOB_AD_UNIT_ID_14\",\"waterDelRewardedAdId\":\"ADMOB_AD_UNIT_ID_15\",\"homePageBannerAdId\":\"ADMOB_AD_UNIT_ID_16\",\"categoryPageBannerAdId\":\"ADMOB_AD_UNIT_ID_17\",\"videoToMusicRewardedAdId\":\"ADMOB_AD_UNIT_ID_18\",\"materialEditRewardAdId\":\"ADMOB_AD_UNIT_ID_19\"}"
        try {
            if (!TextUtils.isEmpty(gpIds)) {
                try {
                    defaultGpAdIds = JsonUtils.fromJson(gpIds,GpAdIds::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
