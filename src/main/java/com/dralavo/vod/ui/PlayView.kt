package com.dralavo.vod.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/** The start button of the player view; it shows itself when the video pauses. */
class PlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    fun pause() {
        visibility = View.VISIBLE
    }
}
