package com.bi.basesdk.image.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable

/**
 * Cross-fades from its first layer to its last. With crossFade false the first layer stays drawn
 * under the fading-in one (as TransitionDrawable's cross-fade switch).
 */
class TransitionLayerDrawable(layers: Array<Drawable?>, crossFade: Boolean)
    : TransitionDrawable(layers.map { it ?: android.graphics.drawable.ColorDrawable(0) }.toTypedArray()) {

    private var durationMs = 300

    init {
        isCrossFadeEnabled = crossFade
    }

    fun setDuration(durationMs: Int) {
        this.durationMs = durationMs
    }

    /** Starts the fade; the argument is kept for the callers' form, the duration comes from setDuration. */
    override fun startTransition(durationMillis: Int) {
        super.startTransition(durationMs)
    }

    /** Shows the last layer at once, with no fade (the argument is kept for the callers' form). */
    fun resetTransition(durationMillis: Int) {
        super.startTransition(0)
    }
}
