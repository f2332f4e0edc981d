/*
 * Base activity that hands runtime permission requests to one PermissionDelegate it owns, so
 * subclasses pass granted and denied callbacks instead of overriding onRequestPermissionsResult.
 * requestPermission stores the callbacks in the delegate under the request code. When the system
 * reports back, handleResult finds them by that code and runs one of them.
 */
package com.ai.fly.common.permission

import androidx.core.content.PermissionChecker
import com.ai.fly.base.BaseActivity

abstract class PermissionBaseActivity : BaseActivity() {
    private val mPermissionDelegate: PermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults are not passed on; the delegate checks each permission's current state
        // again to choose the callback.
        mPermissionDelegate.handleResult(this, requestCode)
    }


    fun requestPermission(
        permissions: Array<String>,
        requestCode: Int,
        granted: Runnable? = null,
        denied: Runnable? = null
    ) {
        mPermissionDelegate.requestPermissions(this, permissions, requestCode, granted, denied)
    }

    /**
     * 跳转到权限设置页面
     */
    fun gotoPermissionSettingPage() {
        PermissionDelegate.openAppSettings(this)
    }

    /**
     * 检查是否拥有某个权限
     */
    fun isPermissionGranted(permission: String) =
        PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED

    fun showPermissionDialog(content: String) {
        PermissionDelegate.showPermissionDialog(this, content)
    }
}
