// Stand-in for the alrebex ad SDK's core: a stored offer of the banner format.
package sdk.core.ad.model.entity;

import sdk.core.cache.db.entity.AdOffer;

public class OfferBanner extends AdOffer {
}
