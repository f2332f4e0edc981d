// Stand-in for the alrebex ad SDK's core: the end card's name of the unit setting.
package sdk.core.config.setting.model

typealias UnitSetting = sdk.core.cache.db.entity.UnitSetting
