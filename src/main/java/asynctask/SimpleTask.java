/*
 * Clears the source's JSON to null in the background and finishes with a null result.
 */
package asynctask;

public class SimpleTask extends JsonTask {
    public SimpleTask(JsonSource src) {
        super(src);
    }

    public String doWork(Object... params) {
        this.source.setJson(null);
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doWork(params);
    }
}
