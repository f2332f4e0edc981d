// Stand-in for Stetho (a debug bridge to Chrome DevTools); the stand-in opens no bridge.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
    }
}
