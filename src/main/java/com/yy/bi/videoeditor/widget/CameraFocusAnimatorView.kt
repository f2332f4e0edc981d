/*
 * Shows a focus indicator: an image view plays a fade-in followed by a pulsing scale, and it hides
 * itself when the animation ends or is cancelled. The AnimatorSet is built on the first
 * startFocusAnimation and reused afterwards. Each later call cancels and restarts it, so the
 * sequence begins again from the fade.
 */
package com.yy.bi.videoeditor.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.yy.bi.videoeditor.R

class CameraFocusAnimatorView : AppCompatImageView {

    private var animatorSet: AnimatorSet? = null


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)


    /**
     * Sets the focus drawable; attrs is not read.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        setImageResource(R.drawable.video_editor_ic_focus)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }


    fun startFocusAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()

            val alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f).apply {
                duration = 200L
            }
            // The five scale values are spread evenly over 1200 ms and end at 0.95; each restart
            // begins again at 1.0 because the values are explicit.
            val scaleXAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, 1.0f, 1.1f, 0.95f, 1.0f, 0.95f).apply {
                duration = 1200L
            }

            val scaleYAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1.0f, 1.1f, 0.95f, 1.0f, 0.95f).apply {
                duration = 1200L
            }

            // Both before calls attach to the alpha node, so the X and Y scales start together
            // once the 200 ms fade ends, for 1400 ms in all.
            animatorSet!!.play(alphaAnimator).before(scaleXAnimator).before(scaleYAnimator)

            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    if (visibility != View.VISIBLE)
                        visibility = View.VISIBLE
                }

                // Hides on cancel and on end, so the view is GONE between runs.
                override fun onAnimationCancel(animation: Animator?) {
                    if (visibility == View.VISIBLE)
                        visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (visibility == View.VISIBLE)
                        visibility = View.GONE
                }
            })
        }
        // Cancelling a running set fires the cancel and end callbacks, which hide the view; start
        // then shows it again through onAnimationStart.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }
}
