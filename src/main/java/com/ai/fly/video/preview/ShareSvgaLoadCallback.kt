/*
 * Parse completion for an SVGA decode that wraps the decoded entity in an SVGADrawable and passes
 * it to the callback only when a view was supplied. Decode errors are ignored, so the callback
 * never runs on failure.
 */
package com.ai.fly.video.preview

import com.ai.fly.video.preview.guide.GuidePresenter
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class ShareSvgaLoadCallback(
    private val view: SVGAImageView?,
    private val callback: GuidePresenter.DrawableCallback?,
) : SVGAParser.ParseCompletion {
    override fun onError() {

    }

    override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
        val drawable = SVGADrawable(svgaVideoEntity)
        if (view == null) {
            return
        }
        callback?.onLoaded(drawable)
    }
}
