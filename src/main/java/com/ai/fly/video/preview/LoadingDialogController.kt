/*
 * Holds an optional progress dialog and SVGA view so callers can dismiss the dialog only while it
 * is showing, and stop the SVGA animation.
 */
package com.ai.fly.video.preview

import com.ai.fly.base.widget.CommonProgressDialog
import com.opensource.svgaplayer.SVGAImageView

class LoadingDialogController {
    var progressDialog: CommonProgressDialog? = null
    var svgaView: SVGAImageView? = null

    fun hide() {
        dismissDialog()
    }

    fun dismissDialog() {
        if (progressDialog != null && progressDialog?.isShowing == true) {
            // Exceptions thrown by dismiss are caught and ignored, so hiding does not propagate
            // them.
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    fun stopSvga() {
        svgaView?.stopAnimation()
    }
}
