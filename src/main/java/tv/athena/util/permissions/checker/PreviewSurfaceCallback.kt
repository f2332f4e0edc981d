/*
 * A SurfaceHolder callback whose creation, change and destruction handlers all return at once, so
 * every surface lifecycle event is received and ignored.
 */
package tv.athena.util.permissions.checker

import android.view.SurfaceHolder

/** 预览回调
 */
class PreviewSurfaceCallback:  SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }
}
