/*
 * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo. Kotlin's infix and binds tighter
 * than !=, so the mask is applied first.
 */
package com.dralavo.commonutil.util

import android.content.pm.ApplicationInfo
import com.dralavo.commonutil.system.RuntimeContext

/** Whether this build is debuggable. */
object CommonUtils {
    @JvmStatic
    fun isDebug(): Boolean = RuntimeContext.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
