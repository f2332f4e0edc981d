// Stand-in for the alrebex ad SDK's star rating view: a row of stars as text.
package com.alrebex.rcommonlib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class StarLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setStarCount(count: Int) {
        text = "★".repeat(count.coerceIn(0, 5)) + "☆".repeat(5 - count.coerceIn(0, 5))
    }
}
