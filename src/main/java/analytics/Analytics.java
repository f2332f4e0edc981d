package analytics;

import android.content.Context;

import com.ai.fly.base.statistic.FirebaseStatistic;
import com.ai.fly.base.statistic.ReportServiceTracker;
import com.ai.fly.base.statistic.StatisticDispatcher;
import com.dralavo.commonutil.system.RuntimeContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonUtils;

/**
 * The app's event facade. onEvent* goes to every added Statistic back end (analytics);
 * reportEvent* goes to the trackers of StatisticDispatcher (the app's own report server).
 */
public final class Analytics {
    private final List<Statistic> services = new CopyOnWriteArrayList<>();

    /** The app's back ends: Firebase for analytics, the report server (ReportService) for reports. */
    private Analytics() {
        Context context = RuntimeContext.getContext();
        services.add(new FirebaseStatistic(context));
        StatisticDispatcher.getInstance().addListener(new ReportServiceTracker(context));
    }

    /** Made on first use, once the Application has set the runtime context. */
    private static final class Holder {
        static final Analytics INSTANCE = new Analytics();
    }

    public static Analytics getInstance() {
        return Holder.INSTANCE;
    }

    /** The added back end of that class, or null. */
    public <T extends Statistic> T getService(Class<T> type) {
        for (Statistic s : services) {
            if (type.isInstance(s)) return type.cast(s);
        }
        return null;
    }

    public void onEvent(String eventId) {
        for (Statistic s : services) s.onEvent(eventId);
    }

    public void onEvent(String eventId, String eventLabel) {
        for (Statistic s : services) s.onEvent(eventId, eventLabel);
    }

    public void onEvent(String eventId, String eventLabel, Map<String, String> attributes) {
        HashMap<String, String> map = attributes == null ? null : new HashMap<>(attributes);
        for (Statistic s : services) s.onEvent(eventId, eventLabel, map);
    }

    /** The label goes as the value of key eventId among the attributes, as FirebaseStatistic does. */
    public void onEventWithParams(String eventId, String eventLabel, Map<String, String> attributes) {
        onEvent(eventId, eventLabel, attributes);
    }

    public void reportEvent(String eventId, String eventValue) {
        StatisticDispatcher.getInstance().reportEvent(eventId, eventValue);
    }

    /** The value and the attributes go as one JSON object (the value under "label" when set). */
    public void reportEvent(String eventId, String eventValue, Map<String, String> attributes) {
        HashMap<String, String> map = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        if (eventValue != null && !eventValue.isEmpty()) map.put("label", eventValue);
        StatisticDispatcher.getInstance().reportEventWithMap(eventId, JsonUtils.toJson(map), map);
    }

    public void reportEventWithParams(String eventId, String eventValue, Map<String, String> attributes) {
        reportEvent(eventId, eventValue, attributes);
    }
}
