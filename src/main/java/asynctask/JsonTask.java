/*
 * Base for AsyncTask jobs that share JSON through a JsonSource and report completion to at most
 * one listener. A subclass computes a String in the background, and onPostExecute casts it and
 * calls notifyListener. notifyListener passes the task itself, not the result, to the listener and
 * does nothing when no listener is set.
 */
package asynctask;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonTask extends AsyncTask {
    public final JsonSource source;
    public TaskListener listener;

    public JsonTask(JsonSource src) {
        this.source = src;
    }

    public void notifyListener(String result) {
        if (this.listener != null) {
            this.listener.onTaskFinished(this);
        }
    }

    public void executeOn(ThreadPoolExecutor executor) {
        // Runs on the given executor rather than AsyncTask's default, and doInBackground receives
        // an empty array.
        executeOnExecutor(executor, new Object[0]);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostExecute(Object result) {
        notifyListener((String) result);
    }

    public interface TaskListener {
        void onTaskFinished(JsonTask jsonTask);
    }

    public interface JsonSource {
        JSONObject getJson();

        void setJson(JSONObject json);
    }
}
