// Stand-in for the alrebex ad SDK's core: another package name of its unit setting.
package sdk.core.ad.model.entity

typealias UnitSetting = sdk.core.cache.db.entity.UnitSetting
