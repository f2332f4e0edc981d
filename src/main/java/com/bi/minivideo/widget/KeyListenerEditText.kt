/*
 * Edit field that reports back-key presses, caught before the input method sees them, to one
 * optional listener.
 */
package com.bi.minivideo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class KeyListenerEditText : AppCompatEditText {
    private var mListener: KeyPressedListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed on both down and up, even with no listener, so the input method never
        // gets it; the listener fires on down only, once per press.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListener != null && event.action == KeyEvent.ACTION_DOWN) {
                mListener!!.onKeyPressed(this)
            }
            true
        } else {
            false
        }
    }

    fun setKeyPressedListener(listener: KeyPressedListener) {
        mListener = listener
    }
}
