// Stand-in for the alrebex ad SDK's circular progress view: keeps the progress, shows the text (the seconds left).
package com.alrebex.rcommonlib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var progress = 0
        private set

    fun updateProgress(progress: Int, text: String) {
        this.progress = progress
        this.text = text
    }
}
