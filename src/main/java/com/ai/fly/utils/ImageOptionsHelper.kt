package com.ai.fly.utils

import com.ai.fly.R

/** The app's image loading options: the picture shown while a cover loads and when it fails. */
class ImageOptionsHelper {
    companion object {
        fun defaultOptions(): Int = R.drawable.default_cover_bg_no_corner
    }
}
