/*
 * Decides overlay permission in two steps: a test dialog must show as an overlay, and on API 23
 * and later the system-alert-window app op must also be allowed for this app's uid and package.
 */
package tv.athena.util.permissions.overlay

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.fragment.app.FragmentActivity

class AppOpsOverlayRequest : OverlayPermissionRequest() {

    /**
     * Must be set before any check runs; it supplies the dialog context, the package name and the
     * system service.
     */
    lateinit var activity: FragmentActivity

    override fun isOverlayGranted(): Boolean {
        if (!canDisplayOverlay(activity)) {
            return false
        }
        return isAppOpAllowed()
    }

    fun isAppOpAllowed(): Boolean {
        // Below API 23 the app-op step always passes, so only the dialog probe decides.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getAppOpsManager()
                .checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), activity.packageName) == AppOpsManager.MODE_ALLOWED
        } else true
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun getAppOpsManager(): AppOpsManager {
        return activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    }
}
