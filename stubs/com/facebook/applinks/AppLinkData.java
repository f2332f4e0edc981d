// Stand-in for the Facebook SDK's AppLinkData (the applinks module at a version that fits the
// app's Facebook core is not served). No Facebook backend is reachable here, so a deferred app
// link is never found: the handler hears null, on a background thread as the SDK calls it.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        new Thread(() -> handler.onDeferredAppLinkDataFetched(null), "deferred-app-link").start();
    }
}
