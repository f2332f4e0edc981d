// Stand-in for the alrebex ad SDK's core: the video interstitial's names of the stored offer and unit setting.
package sdk.core.ad.data.model

typealias Offer = sdk.core.ad.model.entity.Interstitial
typealias UnitSetting = sdk.core.cache.db.entity.UnitSetting
