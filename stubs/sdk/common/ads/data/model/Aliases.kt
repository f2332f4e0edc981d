// Stand-in for the alrebex ad SDK's reward core: its name of the stored offer.
package sdk.common.ads.data.model

typealias AdOffer = sdk.core.cache.db.entity.AdOffer
