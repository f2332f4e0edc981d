// Stand-in for the alrebex ad SDK's core: a stored offer of the native format.
package sdk.core.ad.model.entity;

import sdk.core.cache.db.entity.AdOffer;

public class NativeOffer extends AdOffer {
}
