// Stand-in for the alrebex ad SDK's banner core: its name of the unit setting.
package sdk.ad.config.setting.model

typealias UnitSetting = sdk.core.cache.db.entity.UnitSetting
