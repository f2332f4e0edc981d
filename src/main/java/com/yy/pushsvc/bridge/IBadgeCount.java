package com.yy.pushsvc.bridge;

import org.json.JSONObject;

/** The badge number of a template notification. */
public interface IBadgeCount {
    int getBadgeCount(JSONObject object);
}
