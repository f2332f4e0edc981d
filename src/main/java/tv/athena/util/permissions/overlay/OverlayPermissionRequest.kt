/*
 * Checks for overlay permission after the user comes back from a settings screen and reports the
 * outcome through the inherited granted or denied callback. Subclasses decide what "granted"
 * means. They can use canDisplayOverlay, which shows and then dismisses a throwaway dialog with an
 * overlay window type and reports whether that worked.
 */
package tv.athena.util.permissions.overlay

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowManager
import logging.Logger
import tv.athena.util.R
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.request.PermissionRequest
import tv.athena.util.permissions.request.PermissionRequestable
import tv.athena.util.permissions.setting.SettingsReturnListener

abstract class OverlayPermissionRequest : PermissionRequest<Unit>(), PermissionRequestable, SettingsReturnListener {

    /**
     * Used only as the log tag when the probe dialog fails. If it was never set, that failure path
     * throws instead of returning false.
     */
    lateinit var tag: String

    override fun onSettingsReturned() {
        // The check runs 100 ms later on the main handler, not inside the return callback. Only
        // one of the two callbacks fires, and a null callback is skipped.
        PermissionHelper.mainHandler.postDelayed({
            if (isOverlayGranted()) {
                grantedCallback?.onResult(Unit)
            } else {
                deniedCallback?.onResult(Unit)
            }
        }, 100L)
    }

    abstract fun isOverlayGranted(): Boolean

    /**
     * Probes overlay permission by trying to show a dialog with an overlay window type.
     */
    fun canDisplayOverlay(context: Context): Boolean {
        val dialog = Dialog(context, R.style.Permission_Dialog)
        val sdkVersion = Build.VERSION.SDK_INT
        // API 26 and later use TYPE_APPLICATION_OVERLAY, because apps are no longer given
        // TYPE_SYSTEM_ALERT windows there. Earlier versions keep TYPE_SYSTEM_ALERT.
        val windowType = if (sdkVersion >= 26) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        // A dialog with no window throws here, before any show is attempted.
        dialog.window?.setType(windowType) ?: throw NullPointerException()
        try {
            // Any exception from show counts as "no overlay permission" and gives false.
            dialog.show()
        } catch (e: Exception) {
            Logger.error(tag, "tryDisplayDialog ", e)
            return false
        } finally {
            // The finally block runs before either return, so the probe dialog never stays on
            // screen.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        return true
    }

}
