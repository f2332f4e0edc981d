// Stand-in for the alrebex ad SDK's core: a stored offer of the splash format.
package sdk.core.cache.db.entity;

public class OfferSplash extends AdOffer {
}
