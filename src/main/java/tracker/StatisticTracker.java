package tracker;

import android.content.Context;

import java.util.HashMap;

/** A receiver of the app's own event reports (StatisticDispatcher fans out to these). */
public interface StatisticTracker {
    void init(Context context);

    void onEvent(String appKey);

    void reportEvent(String appKey, String eventValue);

    void reportEventWithMap(String appKey, String eventValue, HashMap<String, String> map);

    void reportEventWithContext(Context context, String appKey, String eventValue);

    void release(Context context);
}
