// Stand-in for the alrebex ad SDK's data model (obfuscated names): the floating icon's offer and unit setting.
package f.f0.k.b.c

typealias OfferFlowIcon = sdk.core.ad.model.entity.FlowIcon
typealias UnitSetting = sdk.core.cache.db.entity.UnitSetting
