// Stand-in for the SVGA player (com.opensource.svgaplayer): the parser decodes nothing and reports an error.
package com.opensource.svgaplayer

import android.content.Context

class SVGAParser(context: Context?) {

    interface ParseCompletion {
        fun onComplete(svgaVideoEntity: SVGAVideoEntity)
        fun onError()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        callback?.onError()
    }
}
