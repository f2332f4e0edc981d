/*
 * Tells a single optional callback, after a 100 ms delay on the main handler, that the user came
 * back from settings. It does no permission check.
 */
package tv.athena.util.permissions.setting

import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.helper.ResultCallback

class SettingsReturnHandler : SettingsReturnListener, SettingsHost {

    var callback: ResultCallback<Unit>? = null

    override fun onSettingsReturned() {
        PermissionHelper.mainHandler.postDelayed({
            callback?.onResult(Unit)
        }, 100L)
    }
}
