/*
 * Checks whether a package is installed through the package manager of RuntimeContext, which must
 * be set first. Also finds the Activity inside a chain of context wrappers.
 */
package com.dralavo.commonutil.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import com.dralavo.commonutil.system.RuntimeContext

/** Installed-app checks (under three names) and the activity behind a context. */
object ActivityUtils {
    @JvmStatic
    fun isAppInstalled(packageName: String, flags: Int): Boolean = try {
        RuntimeContext.getContext().packageManager.getPackageInfo(packageName, flags)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isPackageInstalled(packageName: String, flags: Int): Boolean = isAppInstalled(packageName, flags)

    @JvmStatic
    fun isInstalled(packageName: String, flags: Int): Boolean = isAppInstalled(packageName, flags)

    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        // An Activity is itself a ContextWrapper, so the check runs inside the loop. A null
        // context, or a base that is not a wrapper, gives null.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
