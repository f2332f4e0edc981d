/*
 * Publishes its payload's JSON text to every registered session whose id is in tags, each time it
 * completes, without comparing against earlier payloads. doInBackground only serializes the
 * payload, and onPostExecute then publishes and runs the base notification, in that order.
 */
package asynctask;

import com.tracker.sdk.library.core.registry.SessionRegistry;

import session.TrackedSession;

import java.util.HashSet;

import org.json.JSONObject;

public class ReportingTask extends PayloadTask {
    public ReportingTask(JsonSource src, HashSet<String> tags, JSONObject payload, long timeout) {
        super(src, tags, payload, timeout);
    }

    @Override
    public void notifyListener(String result) {
        // Unlike the guarded variant, there is no empty-result check, and publishing comes before
        // notification.
        reportToMonitor(result);
        super.notifyListener(result);
    }

    public String buildResult(Object... params) {
        return this.payload.toString();
    }

    @Override
    public Object doInBackground(Object[] params) {
        return buildResult(params);
    }

    public final void reportToMonitor(String result) {
        SessionRegistry m = SessionRegistry.getInstance();
        if (m != null) {
            for (TrackedSession handler : m.getSessions()) {
                if (this.tags.contains(handler.getId())) {
                    // Uses publishState rather than publishChangedState, with this task's timeout.
                    handler.getStatePublisher().publishState(result, this.timeout);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        notifyListener((String) result);
    }
}
