/*
 * Holds one ad unit id per screen or ad slot as a plain mutable property. Every id is a nullable
 * String that starts as null, so readers must handle an id that was never set.
 */
package com.ad.admob

/**
 * Ad unit ids per place in the app, read from JSON (built-in or the remote "gpAdmobIdsNew").
 */
class GpAdIds {
    var materialRewardedAdIdV2: String? = null
    var materialInterstitialAdIdV2: String? = null
    var mediaPickerAdId: String? = null
    var musicSelectAdId: String? = null
    var searchBannerAdId: String? = null
    var materialEditDownloadAdId: String? = null
    var materialEditCompositeAdId: String? = null
    var materialEditBottomBannerAdId: String? = null
    var appExitDialogAdId: String? = null
    var homeMaterialFlowAdId: String? = null
    var materialCategoryFlowAdId: String? = null
    var splashAdId1: String? = null
    var splashAdId2: String? = null
    var pushInterstitialAdId: String? = null
    var splashScreenInterstitialAdId: String? = null
    var inputLockMoreAdId: String? = null
    var appOpenAdId: String? = null
    var materialEditInterAdId: String? = null
    var resultPageBackInterAdId: String? = null
    var magicPictureSelectImageInterAdId: String? = null
    /**
     * DavinciHost's RewardAdHelper reads this id through AdIdConfig for the rewarded ad that
     * unlocks editor items. A null here goes to the ad service unchanged.
     */
    var magicPictureLockRewardedAdId: String? = null
    var musicInterAdId: String? = null
    var waterDelRewardedAdId: String? = null
    var homePageBannerAdId: String? = null
    var homePageBannerAdId2: String? = null
    var categoryPageBannerAdId: String? = null
    var videoToMusicRewardedAdId: String? = null
    var materialEditRewardAdId: String? = null
}
