package permission

import android.os.Build
import android.os.Environment

object PermissionUtil {
    /** True where files are still written straight to shared storage (before Android 10, or a legacy-storage app). */
    @JvmStatic
    fun useLegacyStorage(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()
}
