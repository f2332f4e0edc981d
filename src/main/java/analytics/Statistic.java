/*
 * Analytics calls only the three onEvent overloads without a Context, and the map it passes is its
 * own copy, which may be null.
 */
package analytics;

import android.content.Context;

import java.util.HashMap;

/** An analytics back end that Analytics.onEvent reaches (FirebaseStatistic). */
public interface Statistic {
    void onAttach(Context context);

    void onDetach(Context context);

    void onEvent(String eventId);

    void onEvent(String eventId, String eventLabel);

    void onEvent(Context context, String eventId, String eventLabel);

    void onEvent(String eventId, String eventLabel, HashMap<String, String> attributes);
}
