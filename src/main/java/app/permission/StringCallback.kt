package app.permission

/**
 * Outcome listener for a permission request; every method receives a possibly null permission
 * string.
 */
interface StringCallback {
    fun onGranted(permission: String?)
    fun onDenied(permission: String?)
    fun onPermanentlyDenied(permission: String?)
    fun onFailure(permission: String?, error: String, code: String?)
    fun onCancelled(permission: String?)
    fun onResult(permission: String?, code: String?, message: String)
}
