/*
 * A camera preview callback, visible only in this file, that ignores every delivered frame.
 */
package tv.athena.util.permissions.checker

import android.hardware.Camera

/** 预览回调
 */
private object CameraPreviewCallback: Camera.PreviewCallback {

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
    }
}
