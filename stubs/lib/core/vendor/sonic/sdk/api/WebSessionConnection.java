// Stand-in for VasSonic (renamed inside the alrebex ad SDK): the connection that a session reads its page from.
package lib.core.vendor.sonic.sdk.api;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.Map;

public abstract class WebSessionConnection {
    protected final WebSession session;
    protected BufferedInputStream responseStream;

    public WebSessionConnection(WebSession session, Intent intent) {
        this.session = session;
    }

    /** Opens the connection: 0 when the response stream is ready. */
    public abstract int open2();

    public abstract BufferedInputStream getResponseStream();

    public abstract void closeStream();

    public abstract int getStatusCode();

    public abstract Map<String, List<String>> getResponseHeaders();

    public abstract String getETag();
}
