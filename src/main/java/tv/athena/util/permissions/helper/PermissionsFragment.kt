/*
 * A retained fragment that passes permission and activity results to listeners stored by request
 * code in pendingCallbacks, removing each entry once its result arrives.
 */
package tv.athena.util.permissions.helper

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import tv.athena.util.permissions.request.PermissionResultListener
import tv.athena.util.permissions.setting.SettingsReturnListener

/**
 * 权限请求碎片
 */
internal class PermissionsFragment : Fragment() {

    // 存放pending状态的权限请求回调
    val pendingCallbacks = SparseArray<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is retained so that pendingCallbacks survives activity recreation while a
        // request is still outstanding.
        retainInstance = true
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A code with no entry yields null, which fails the type check below.
        val callback = pendingCallbacks.get(requestCode)

        if (callback is PermissionResultListener) {
            callback.onRequestPermissionsResult(permissions, grantResults)
        }

        // The entry is removed even when the type did not match. For example, a
        // SettingsReturnListener stored at code 7 is dropped by a permission result for code 7
        // without being called.
        pendingCallbacks.remove(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = pendingCallbacks.get(requestCode)

        if (callback is SettingsReturnListener) {
            callback.onSettingsReturned()
        }

        pendingCallbacks.remove(requestCode)
    }

    companion object
}
