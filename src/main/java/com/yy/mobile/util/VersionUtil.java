/*
 * Reads the installed package's versionName through the PackageManager and wraps it in Ver, which
 * can cut a snapshot suffix from it.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version. */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static Ver getLocalVer(Context context) throws PackageManager.NameNotFoundException {
        String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // A null versionName becomes "", so Ver's methods never see null.
        return new Ver(name == null ? "" : name);
    }

    public static final class Ver {
        private final String name;

        Ver(String name) {
            this.name = name;
        }

        /** The version name without a "-SNAPSHOT" suffix. */
        public String getVersionNameWithoutSnapshot() {
            // Upper-casing first makes the match ignore case: "1.2.0-snapshot" yields "1.2.0".
            int i = name.toUpperCase().indexOf("-SNAPSHOT");
            return i < 0 ? name : name.substring(0, i);
        }
    }
}
