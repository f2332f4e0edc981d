// Stand-in for the alrebex ad SDK's core: a stored offer of the floating icon format.
package sdk.core.ad.model.entity;

import sdk.core.cache.db.entity.AdOffer;
import sdk.core.storage.database.annotation.ColumnInfo;

public class FlowIcon extends AdOffer {
    @ColumnInfo(columnName = "id") private int id;

    public int getId() { return id; }
    public String getUrl() { return getIconUrl(); }
}
