/*
 * Loading overlay that inflates a spinner layout and rotates its image endlessly about its centre,
 * one turn every 800 ms.
 */
package com.alrebex.core.reward

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.alrebex.open.R

class VideoLoadingView(context: Context): FrameLayout(context) {

    private val animation = RotateAnimation(
        0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        repeatCount = Animation.INFINITE
        duration = 800L
    }

    init {
        View.inflate(context, R.layout.roulax_view_video_loading, this)
        // A no-op listener makes the overlay clickable, so it consumes taps instead of letting
        // them reach views underneath.
        setOnClickListener(this::onViewClick)
        // 设置旋转图标
        val imageView: View = findViewById(R.id.roulax_video_loading_image)
        imageView.startAnimation(animation)
    }

    private fun onViewClick(view: View?) {
        // do nothing
    }

}
