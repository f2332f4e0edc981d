package com.ai.fly.utils

import com.ai.fly.R

/** The image options of the program's lists: the placeholder shown while an image loads and when it fails. */
object ImageOptionsUtils {
    @JvmStatic
    fun defaultOptions(): Int = R.drawable.app_bg_default_cover
}
