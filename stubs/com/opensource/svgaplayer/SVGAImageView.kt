// Stand-in for the SVGA player (com.opensource.svgaplayer, served on JitPack only): an ImageView that
// shows its drawable still; start and stop only set the animating state.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    var loops: Int = 0
    var isAnimating: Boolean = false
        private set

    fun startAnimation() {
        isAnimating = true
    }

    fun stopAnimation() {
        isAnimating = false
    }
}
