/*
 * Scales each ViewPager page by its offset from the centre. The offset is first clamped to [-1, 1]
 * and then mapped linearly, so the centred page stays full size and a page one step away shrinks
 * to 0.8.
 */
package com.midaza.push.lockscreen

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardTransformer : ViewPager.PageTransformer {

    /**
     * Clamped copy of the latest offset, shared with getDownScaleValue, which reads it right after
     * transformPage sets it.
     */
    private var position = 0f

    override fun transformPage(page: View, position: Float) {
        this.position = position
        // Pages beyond one step away stay at the 0.8 floor, e.g. -2.5 is clamped to -1 and gives
        // 0.8.
        if (position < -1) {
            this.position = -1f
        } else if (position > 1) {
            this.position = 1f
        }

        var downScaleValue: Float = getDownScaleValue()
        page.scaleX = downScaleValue
        page.scaleY = downScaleValue
    }

    private fun getDownScaleValue(): Float {
        val scaleRange = 1 - 0.8f
        val scaleBase = 0.8f
        // full size at the centre, shrinking linearly to 0.8 one page away
        return scaleBase + scaleRange * if (position < 0) {
            1 + position
        } else {
            1 - position
        }
    }
}
