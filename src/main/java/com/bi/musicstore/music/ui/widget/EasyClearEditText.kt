/*
 * Turns a finger lift over the end icon into a call to the set listener instead of normal text
 * handling; any other touch goes to the EditText as usual.
 */
package com.bi.musicstore.music.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText whose end icon (its end compound drawable, the "smart icon") runs a listener when
 * touched; the default listener clears the text.
 */
class EasyClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun interface OnSmartIconClickListener {
        fun onClick(editText: EasyClearEditText)
    }

    /**
     * Null until set.
     */
    private var smartIconClickListener: OnSmartIconClickListener? = null

    fun setSmartIconClickListener(listener: OnSmartIconClickListener?) {
        smartIconClickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 of the relative compound drawables is the end one; with no end icon every touch
        // is handled normally.
        val icon = compoundDrawablesRelative[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP
                && event.x >= width - paddingRight - icon.bounds.width()) {
            smartIconClickListener?.onClick(this)
            // The lift is consumed even with no listener set, so the EditText does not act on it
            // as well.
            return true
        }
        return super.onTouchEvent(event)
    }

    companion object {
        @JvmStatic
        fun getDefaultSmartIconClickListener(): OnSmartIconClickListener = OnSmartIconClickListener { it.setText("") }
    }
}
