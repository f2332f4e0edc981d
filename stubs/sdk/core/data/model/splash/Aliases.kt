// Stand-in for the alrebex ad SDK's core: the splash format's names of the stored offer and unit setting.
package sdk.core.data.model.splash

typealias OfferSplash = sdk.core.cache.db.entity.OfferSplash
typealias UnitSetting = sdk.core.cache.db.entity.UnitSetting
