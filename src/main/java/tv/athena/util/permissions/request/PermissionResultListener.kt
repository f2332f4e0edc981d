/*
 * Callback that receives the arrays from a runtime permission request.
 */
package tv.athena.util.permissions.request

interface PermissionResultListener {
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray)
}
