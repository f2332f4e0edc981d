// Stand-in for the alrebex ad SDK's reward core: the rewarded videos' offers and settings, read from its store.
package sdk.common.ads.data.repository

import com.alrebex.cache.database.dao.RewardVideoDao
import internal.sdk.SdkManager
import sdk.common.ads.data.model.AdOffer
import sdk.core.cache.db.entity.UnitSetting

object OfferCache {
    fun getOffer(unitId: String): AdOffer? = RewardVideoDao(SdkManager.getInstance().database).findByUnitId(unitId)

    /** A video that failed to play is dropped from the store. */
    fun markFailed(offerId: String, unitId: String) = RewardVideoDao(SdkManager.getInstance().database).deleteByUnitAndOffer(unitId, offerId)
}

object SettingManager {
    fun getSetting(unitId: String): UnitSetting? = SdkManager.getInstance().setting(unitId)

    fun getDefaultSetting(): UnitSetting = SdkManager.getInstance().defaultSetting()
}
