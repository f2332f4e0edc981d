package app.permission

import android.app.Activity
import functions.BooleanCallback
import functions.UnitCallback

interface PermissionRequester {
    /**
     * Every callback parameter is nullable, so callers pass only the outcomes they care about;
     * requestWithCallback instead takes one StringCallback.
     */
    fun request(
        activity: Activity?,
        permission: String?,
        onResult: BooleanCallback<in Boolean, Unit>?,
        onGranted: UnitCallback<Unit>?,
        onDenied: UnitCallback<Unit>?
    )
    fun requestWithCallback(activity: Activity?, permission: String, callback: StringCallback)
    fun isGranted(permission: String): Boolean
    fun openAppSettings(activity: Activity?, permission: String?)
    fun release()
}
