/*
 * Dialog fragment base that owns a PermissionDelegate and sends requests through the fragment's
 * own requestPermissions, so the result comes back to this fragment. Its
 * onRequestPermissionsResult passes the request code to the delegate, which runs the stored
 * callback.
 */
package com.ai.fly.common.permission

import com.ai.fly.base.BaseDialogFragment

abstract class PermissionBaseDialogFragment : BaseDialogFragment() {

    val mPermissionDelegate: PermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without an attached activity the stored request stays in the delegate's map and neither
        // callback runs.
        activity?.let {
            mPermissionDelegate.handleResult(it, requestCode)
        }
    }

    fun requestPermission(
        permission: Array<String>,
        requestCode: Int,
        granted: Runnable? = null,
        denied: Runnable? = null
    ) {
        mPermissionDelegate.requestFragmentPermissions(
            this,
            permission,
            requestCode,
            granted,
            denied
        )
    }

    fun showPermissionDialog(content: String) {
        activity?.let {
            PermissionDelegate.showPermissionDialog(it, content)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
