// Stand-in for the alrebex ad SDK's core: a stored offer of the video interstitial format.
package sdk.core.ad.model.entity;

import sdk.core.cache.db.entity.AdOffer;

public class Interstitial extends AdOffer {
}
