/*
 * Holds pending permission requests keyed by request code. A request first checks each
 * permission's current state. If all are already granted, it runs the granted callback at once.
 * Otherwise it stores the callbacks and asks the system. handleResult later removes that entry,
 * checks each permission's state again and runs granted or denied. The companion builds the
 * app-settings intent and a dialog that leads there.
 */
package com.ai.fly.common.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.ai.fly.base.R
import api.ExposedApi

class PermissionDelegate {

    /**
     * Only one pending request per code: a second request with the same code replaces the first
     * one's callbacks.
     */
    val permissionMap by lazy { SparseArray<PermissionRequest>(3) }

    fun handleResult(context: Context, requestCode: Int) {
        // The entry is removed before the callbacks run, so a repeated result for the same code
        // finds nothing and does nothing.
        permissionMap.get(requestCode)?.also {
            // 移除当前 requestCode
            permissionMap.remove(requestCode)

            val grantedList: MutableList<String> = ArrayList()
            it.permissions.forEach { permission ->
                if (PermissionChecker.checkSelfPermission(
                        context,
                        permission
                    ) == PermissionChecker.PERMISSION_GRANTED
                ) {
                    grantedList.add(permission)
                }
            }

            // grantedList keeps the order of permissions, so the arrays are equal only when every
            // permission is granted. For example, [CAMERA, RECORD_AUDIO] with only CAMERA granted
            // gives [CAMERA], which is not equal, so denied runs.
            val granted = it.permissions.contentEquals(grantedList.toTypedArray())
            if (granted) {
                it.grantedCallback?.run()
            } else {
                it.deniedCallback?.run()
            }
        }
    }

    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        granted: Runnable?,
        denied: Runnable?
    ) {
        // Below API 23 there is no runtime permission prompt, so granted runs at once and nothing
        // is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            granted?.run()
            return
        }
        val notGranted: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (PermissionChecker.checkSelfPermission(
                    activity,
                    permission
                ) != PermissionChecker.PERMISSION_GRANTED
            ) {
                notGranted.add(permission)
            }
        }
        if (notGranted.isEmpty()) {
            // 权限均已申请
            granted?.run()
        } else {
            // The whole permissions array is requested, not only notGranted, and handleResult
            // checks that same full array.
            permissionMap.put(requestCode, PermissionRequest(permissions, granted, denied))
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    fun requestFragmentPermissions(
        fragment: Fragment,
        permissions: Array<String>,
        requestCode: Int,
        granted: Runnable?,
        denied: Runnable?
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            granted?.run()
            return
        }
        // With no context the method returns without storing anything and without running either
        // callback.
        val context = fragment.context ?: return
        val notGranted: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (PermissionChecker.checkSelfPermission(
                    context,
                    permission
                ) != PermissionChecker.PERMISSION_GRANTED
            ) {
                notGranted.add(permission)
            }
        }
        if (notGranted.isEmpty()) {
            // 权限均已申请
            granted?.run()
        } else {
            permissionMap.put(requestCode, PermissionRequest(permissions, granted, denied))
            fragment.requestPermissions(permissions, requestCode)
        }
    }

    /**
     * Inner class, so each instance also keeps a reference to the delegate that created it.
     */
    inner class PermissionRequest(
        val permissions: Array<String>,
        val grantedCallback: Runnable?,
        val deniedCallback: Runnable?
    )

    companion object {
        fun createSettingsIntent(context: Context): Intent {
            // Opens this app's system details page, where the user can change its permissions;
            // NEW_TASK allows starting it from a non-activity context.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.fromParts("package", context.packageName, null)
            return intent
        }

        @ExposedApi
        fun openAppSettings(context: Context) {
            // A failed start, for example when no activity handles the intent, is only printed, so
            // callers get no error.
            try {
                context.startActivity(createSettingsIntent(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The negative button has no listener, so tapping it just closes the dialog; only the
         * positive button opens settings.
         */
        fun showPermissionDialog(activity: Activity, content: String) {
            AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(
                    activity.getString(R.string.base_goto_settings),
                    DialogInterface.OnClickListener { di, i ->
                        goToSettingsOnClick(activity, di, i)
                    }
                )
                .setNegativeButton(
                    activity.getString(R.string.cancel),
                    null
                )
                .show()
        }

        private fun goToSettingsOnClick(activity: Activity, di: DialogInterface, i: Int) {
            openAppSettings(activity)
        }
    }
}
