/*
 * Reports a payload to tagged sessions only when it differs from the last payload kept in the
 * source. In the background the payload is compared with the source's JSON, then stored and
 * returned as text, or null is returned if they are equivalent. Afterwards a non-empty result goes
 * to each registered session whose id is in tags, and then the base notification runs.
 */
package asynctask;

import android.text.TextUtils;

import com.tracker.sdk.library.core.registry.SessionRegistry;
import com.tracker.sdk.library.core.util.JsonUtils;

import session.TrackedSession;

import java.util.HashSet;

import org.json.JSONObject;

public class GuardedReportingTask extends PayloadTask {
    public GuardedReportingTask(JsonSource src, HashSet<String> tags, JSONObject payload, long timeout) {
        super(src, tags, payload, timeout);
    }

    @Override
    public void notifyListener(String result) {
        // A null result means the payload was equivalent, so nothing is reported, but the base
        // notification below still runs.
        if (!TextUtils.isEmpty(result)) {
            reportToMonitor(result);
        }
        super.notifyListener(result);
    }

    /** Returns null when the payload matches the last stored one; otherwise stores it. */
    public String buildResultOnce(Object... params) {
        JSONObject lastReportData = this.source.getJson();
        if (JsonUtils.isEquivalent(this.payload, lastReportData)) {
            return null;
        }
        // Storing the payload first makes a repeat of the same payload return null next time.
        this.source.setJson(this.payload);
        return this.payload.toString();
    }

    @Override
    public Object doInBackground(Object[] params) {
        return buildResultOnce(params);
    }

    public final void reportToMonitor(String result) {
        SessionRegistry monitor = SessionRegistry.getInstance();
        if (monitor != null) {
            for (TrackedSession handler : monitor.getSessions()) {
                if (this.tags.contains(handler.getId())) {
                    handler.getStatePublisher().publishChangedState(result, this.timeout);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        notifyListener((String) result);
    }
}
