// Stand-in for the alrebex ad SDK's core: the ad server's setting of one ad unit, as its store keeps it.
package sdk.core.cache.db.entity;

import sdk.core.storage.database.annotation.ColumnInfo;

/** Close button (corner 1 to 4, 0 none; delay in seconds, -1 never), splash countdown and skip corner, cache time in seconds. */
public class UnitSetting {
    @ColumnInfo(columnName = "unit_id") private String unitId = "";
    @ColumnInfo(columnName = "cache_time") private long cacheTime = 3600;
    private int closePosition = 2;
    private int showDelay = 3;
    private int countdownSeconds = 5;
    private int skipPosition = 2;
    private String closeView;

    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public long getCacheTime() { return cacheTime; }
    public int getClosePosition() { return closePosition; }
    public int getCloseButtonPosition() { return closePosition; }
    public int getShowDelay() { return showDelay; }
    public int getCloseButtonDelay() { return showDelay; }
    /** The flow icon's close delay. */
    public int b() { return showDelay; }
    public int getCountdownSeconds() { return countdownSeconds; }
    public int getSkipPosition() { return skipPosition; }
    /** The text of the rewarded video's close dialog, null for the layout's own. */
    public String getCloseView() { return closeView; }
}
