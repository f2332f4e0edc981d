/*
 * Turns SkyEditPlayerView surface callbacks into one signal: true on every surfaceChanged, false
 * on surfaceDestroyed. surfaceCreated is ignored, so subclasses may get true repeatedly.
 */
package app.ui.action

import android.view.SurfaceHolder
import com.yy.skymedia.SkyEditPlayerView

abstract class SurfaceCallbackAdapter : SkyEditPlayerView.OnSurfaceHolderCallback {

    override fun surfaceCreated(holder: SurfaceHolder?) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        onSurfaceAvailable(false)
    }

    abstract fun onSurfaceAvailable(load: Boolean)

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        onSurfaceAvailable(true)
    }
}
