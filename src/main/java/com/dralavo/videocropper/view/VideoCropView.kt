/*
 * Subclasses the standard player view without changing behaviour, since its only override forwards
 * completion to a parent hook that does nothing.
 */
package com.dralavo.videocropper.view

import android.content.Context
import android.util.AttributeSet
import com.dralavo.vod.ui.StandardVodView

@Suppress("LeakingThis")
open class VideoCropView(
        context: Context, attrs: AttributeSet?, defStyle: Int
) : StandardVodView(context, attrs, defStyle) {
    override fun onPlayerPlayCompletion(position: Long, duration: Long) {
        super.onPlayerPlayCompletion(position, duration)
    }
}
