// Stand-in for the alrebex ad SDK's core: what an end card needs of an offer.
package sdk.core.ad.offer;

public interface OfferInfo {
    String getUnitId();

    String getEndCardUrl();
}
