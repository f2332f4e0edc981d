/*
 * Turns a runtime permission result into exactly one callback. If nothing was denied, every
 * requested permission goes to the granted callback. Otherwise only the denied permissions go to
 * the denied callback.
 */
package tv.athena.util.permissions.request

import android.content.pm.PackageManager
import java.util.Arrays
import tv.athena.util.permissions.helper.PermissionHelper

class PermissionResultRequest : PermissionRequest<List<String>>(), PermissionRequestable,
    PermissionResultListener {

    override fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        // The result is handled 100 ms later on the main handler.
        PermissionHelper.mainHandler.postDelayed({
            processResults(permissions, grantResults)
        }, 100L)
    }

    fun processResults(permissions: Array<String>, grantResults: IntArray) {
        val deniedList = ArrayList<String>()
        // The loop walks grantResults, so permissions must be at least as long. For example, [A,
        // B] with [GRANTED, DENIED] gives the denied list [B].
        for (index in grantResults.indices) {
            // Only PERMISSION_DENIED counts as a denial, and any other code is treated as granted.
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                deniedList.add(permissions[index])
            }
        }
        // Empty input arrays reach this branch as granted, with an empty list.
        if (deniedList.isEmpty()) {
            grantedCallback?.onResult(Arrays.asList(*permissions))
        } else {
            deniedCallback?.onResult(deniedList)
        }
    }
}
