// Stand-in for the alrebex ad SDK's core: a stored offer of the native icon format.
package sdk.core.cache.db.entity;

public class OfferNativeIcon extends AdOffer {
}
