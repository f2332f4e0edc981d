/*
 * Fragment base with the same permission flow as the dialog fragment base: requests go through the
 * fragment, the result returns here and the private delegate runs the matching callback. Every
 * helper that needs a Context takes it from the host activity. When the fragment is detached,
 * these helpers do nothing, and isPermissionGranted returns false.
 */
package com.ai.fly.common.permission

import androidx.core.content.PermissionChecker
import com.ai.fly.base.BaseFragment

abstract class PermissionBaseFragment : BaseFragment() {
    private val mPermissionDelegate: PermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the fragment is detached here, the pending entry is not removed and no callback runs.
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

    /**
     * 跳转到权限设置页面
     */
    fun gotoPermissionSettingPage() {
        activity?.let {
            PermissionDelegate.openAppSettings(it)
        }
    }

    /**
     * 检查是否拥有某个权限
     */
    fun isPermissionGranted(permission: String): Boolean {
        // A detached fragment reports false, the same as a denied permission, so callers cannot
        // tell the two cases apart.
        val activity = activity ?: return false
        return PermissionChecker.checkSelfPermission(activity, permission) ==
                PermissionChecker.PERMISSION_GRANTED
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
