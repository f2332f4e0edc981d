/*
 * Mutable-field counterpart of ShareSvgaLoadCallback: view and callback must be assigned before
 * the decode completes, because a null view at completion drops the drawable, and errors are
 * ignored.
 */
package com.ai.fly.video.preview

import com.ai.fly.video.preview.guide.GuidePresenter
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class SvgaLoadCallback : SVGAParser.ParseCompletion {
    var view: SVGAImageView? = null
    var callback: GuidePresenter.DrawableCallback? = null

    override fun onError() {}
    override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
        val drawable = SVGADrawable(svgaVideoEntity)
        if (view == null) {
            return
        }
        callback?.onLoaded(drawable)
    }

}
