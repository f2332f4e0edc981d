/*
 * Animation listener that hides its target view by setting it to GONE when the animation ends;
 * targetView must be assigned before then, or the lateinit access throws.
 */
package com.ai.fly.video.preview

import android.view.View
import android.view.animation.Animation

internal class HideOnAnimationEndListener : Animation.AnimationListener {
    lateinit var targetView: View

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        targetView.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
