/*
 * KeyListenerEditText calls this with itself once per back-key press, on key-down.
 */
package com.bi.minivideo.widget

import android.widget.EditText

/**
 * Edittext监听 软件盘bacpress按钮
 */
interface KeyPressedListener {
    fun onKeyPressed(edit: EditText)
}
