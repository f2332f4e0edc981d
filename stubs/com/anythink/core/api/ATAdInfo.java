// Stand-in for TopOn's ATAdInfo: the placement that showed the placeholder ad.
package com.anythink.core.api;

import java.util.HashMap;
import java.util.Map;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Placement id here; in TopOn, the id of the filling ad source.
     */
    public String getAdsourceId() {
        return placementId;
    }

    public Map<String, Object> getExtInfoMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("placement_id", placementId);
        return map;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + placementId + "}";
    }
}
