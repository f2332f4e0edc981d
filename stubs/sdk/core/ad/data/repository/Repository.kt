// Stand-in for the alrebex ad SDK's core: the video interstitial's offers and settings, read from its store.
package sdk.core.ad.data.repository

import com.alrebex.cache.database.dao.InterstitialDao
import internal.sdk.SdkManager
import sdk.core.ad.data.model.Offer
import sdk.core.ad.data.model.UnitSetting

object OfferCache {
    fun getOffer(unitId: String): Offer? = InterstitialDao(SdkManager.getInstance().database).findInterstitialByUnit(unitId)

    fun removeOffer(offer: Offer) = InterstitialDao(SdkManager.getInstance().database).deleteInterstitial(offer.unitId, offer.offerId)
}

object SettingManager {
    fun getSetting(unitId: String): UnitSetting? = SdkManager.getInstance().setting(unitId)

    fun getDefaultSetting(): UnitSetting = SdkManager.getInstance().defaultSetting()
}
