// Stand-in for the alrebex ad SDK's core: one offer of its ad server, as its store keeps it (the reward video's row).
package sdk.core.cache.db.entity;

import sdk.core.ad.offer.OfferInfo;
import sdk.core.storage.database.annotation.ColumnInfo;

/**
 * The fields the ad server sends for an offer of any format; the accessors are the names that the
 * SDK's views and activities read them by.
 */
public class AdOffer implements OfferInfo {
    @ColumnInfo(columnName = "offer_id") private String offerId = "";
    @ColumnInfo(columnName = "unit_id") private String unitId = "";
    @ColumnInfo(columnName = "unique_id") private String uniqueId = "";
    @ColumnInfo(columnName = "cache_time") private long cacheTime;
    @ColumnInfo(columnName = "click_counts") private int clickCounts;
    private int style = 1;
    private int renderStyle;
    private int imageType;
    private String html = "";
    private String imageUrl = "";
    private String iconUrl = "";
    private String coverUrl = "";
    private String videoUrl = "";
    private String endCardUrl = "";
    private String backImageUrl = "";
    private String clickUrl = "";
    private String title = "";
    private String description = "";
    private String ctaText = "";
    private float rating;
    private boolean showAppInfo;

    public String getOfferId() { return offerId; }
    public void setOfferId(String offerId) { this.offerId = offerId; }
    @Override public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getUniqueId() { return uniqueId; }
    public long getCacheTime() { return cacheTime; }
    public void setCacheTime(long cacheTime) { this.cacheTime = cacheTime; }
    public int getClickCounts() { return clickCounts; }
    public String getAdId() { return offerId; }
    public String getClickUrl() { return clickUrl; }

    /** The style the host asked to render, else the offer's own. */
    public int getStyle() { return renderStyle > 0 ? renderStyle : style; }
    public void setRenderStyle(int style) { this.renderStyle = style; }
    public int getImageType() { return imageType; }
    public String getHtml() { return html == null ? "" : html; }
    public String getImageUrl() { return imageUrl; }
    public String getIconUrl() { return iconUrl; }
    public String getBackImageUrl() { return backImageUrl; }
    public String getVideoUrl() { return videoUrl; }
    @Override public String getEndCardUrl() { return endCardUrl; }
    public String getTitle() { return title; }
    public String getName() { return title; }
    public String getDescription() { return description; }
    public String getDesc() { return description; }
    public String getIntro() { return description; }
    public String getCtaText() { return ctaText; }
    public String getButtonText() { return ctaText; }
    public String getCallToAction() { return ctaText; }
    public float getRating() { return rating; }
    public float getStarLevel() { return rating; }
    public boolean hasAdInfo() { return showAppInfo; }

    // the video interstitial's names
    public String coverUrl() { return coverUrl; }
    public String videoUrl() { return videoUrl; }
    public boolean showAppInfo() { return showAppInfo; }
    public String iconUrl() { return iconUrl; }
    public String title() { return title; }
    public String ctaText() { return ctaText; }
    public float rating() { return rating; }
    public String endCardUrl() { return endCardUrl; }
    public String description() { return description; }
}
