/*
 * Carries notification template settings: icon resource ids, badge and heads-up switches, the
 * image-failure fallback callback and the efox app id. Most setters return this so that calls can
 * be chained. The badge-count listener falls back to a built-in one that reads the count from the
 * message JSON.
 */
package com.yy.pushsvc.template;

import android.util.Log;

import com.yy.pushsvc.bridge.IBadgeCount;
import com.yy.pushsvc.core.R;

import org.json.JSONObject;

public class TemplateConfig {

    private static final String TAG = "TemplateConfig";


    /**
     * Both icons default to the same drawable until setNofiticationIcon supplies nonzero ids.
     */
    private int smallIconResourceId = R.drawable.yy_bear_logo;
    private int largeIconResourceId = R.drawable.yy_bear_logo;

    private String efoxAppid = "";
    private boolean isEnableBadge;
		private boolean largeImgPriority = false;

    private boolean isEnableCustomHeadsUpContentView;
    private IImgFailCallback imgFailCallback;

    /**
     * Reads pushsdk.redpoint from the message. If either object is missing, the resulting
     * exception is caught and logged, and 0 is returned.
     */
    private static IBadgeCount DEFAULT_BADGE_COUNT_LISTENER = new IBadgeCount() {
        @Override
        public int getBadgeCount(JSONObject object) {
            try {
                JSONObject pushsdk = object.optJSONObject("pushsdk");
                JSONObject redPoint = pushsdk.optJSONObject("redpoint");

                // optInt yields 0 for absent keys, so a redpoint object without "count" gives 0.
                int count = redPoint.optInt("count");
                int max = redPoint.optInt("max");
                int type = redPoint.optInt("type");

                // Type 102 clears the stored badge count through TemplateManager but still returns
                // the count that was read; types 1 and 2 return 0; any other type returns the
                // count.
                if (type == 102) {
                    TemplateManager.getInstance().clearBadgeCount();
                } else if (type == 1 || type == 2) {
                    count = 0;
                }
                return count;
            } catch (Throwable e) {
                Log.e("TAG", "getBadgeCount: ", e);
            }
            return 0;
        }
    };
    private IBadgeCount badgeCountListener = DEFAULT_BADGE_COUNT_LISTENER;

    public IBadgeCount getBadgeCountListener() {
        // A null listener set earlier is replaced here by the default, so callers never get null.
        if (badgeCountListener == null) {
            badgeCountListener = DEFAULT_BADGE_COUNT_LISTENER;
        }
        return badgeCountListener;
    }

    public TemplateConfig setBadgeCountListener(IBadgeCount badgeCountListener) {
        this.badgeCountListener = badgeCountListener;
        return this;
    }

    /**
     * 是否支持默认角标
     *
     * @param isEnableBadge
     * @return
     */
    public TemplateConfig setEnableBadge(boolean isEnableBadge) {
        this.isEnableBadge = isEnableBadge;
        return this;
    }

    public boolean isEnableBadge() {
        return isEnableBadge;
    }

    public TemplateConfig setImgFailCallback(IImgFailCallback imgFailCallback) {
        this.imgFailCallback = imgFailCallback;
        return this;
    }


    /**
     * No default exists, so this returns null unless a callback was set.
     */
    public IImgFailCallback getImgFailCallback() {
        return imgFailCallback;
    }

    public TemplateConfig setEnableCustomHeadsUpContentView(boolean enableCustomHeadsUpContentView) {
        isEnableCustomHeadsUpContentView = enableCustomHeadsUpContentView;
        return this;
    }


    /**
     * A zero id leaves that icon unchanged, so one icon can be updated by passing 0 for the other.
     */
    public TemplateConfig setNofiticationIcon(int smallIconResourceId, int largeIconResourceId) {
        if (smallIconResourceId != 0) {
            this.smallIconResourceId = smallIconResourceId;
        }
        if (largeIconResourceId != 0) {
            this.largeIconResourceId = largeIconResourceId;
        }
        return this;
    }

    public boolean isEnableCustomHeadsUpContentView() {
        return isEnableCustomHeadsUpContentView;
    }

    public int getSmallIconResourceId() {
        return smallIconResourceId;
    }

    public int getLargeIconResourceId() {
        return largeIconResourceId;
    }

    /**
     * Unlike the other setters, this one returns nothing and cannot be chained.
     */
    public void setEfoxAppid(String efoxAppid) {
        this.efoxAppid = efoxAppid;
    }

    public String getEfoxAppid() {
        return efoxAppid;
    }
}
