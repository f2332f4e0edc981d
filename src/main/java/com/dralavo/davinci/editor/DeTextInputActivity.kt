/*
 * Shows a one-line text editor and returns its text to the caller that opened it for a result.
 * Launcher.start puts the current text and a length limit into the launch intent. onCreate
 * installs the listeners first and then reads those extras, so the text watcher already reacts to
 * the initial text. Tapping OK, tapping the root layout or closing the keyboard finishes with
 * RESULT_OK and the text. Cancel finishes with RESULT_CANCELED. The caller reads the text back
 * with getInputContent.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.util.KeyboardStateListener
import com.dralavo.commonutil.util.KeyboardUtil
import com.dralavo.davinci.R
import java.util.Locale

/**
 * 文字输入框.
 */
class DeTextInputActivity : Activity() {

    /**
     * Initial text read from EXT_INPUT_CONTENT; null when the extra is absent, which leaves the
     * editor empty.
     */
    var inputContent: String? = null

    /**
     * Length limit from EXT_MAX_LENGTH, or -1 when the extra is absent; any value of 0 or below
     * means no limit.
     */
    var maxLength = 0

    var keyboardListener: KeyboardStateListener? = null
    /**
     * Each of these getters calls findViewById on every access, so they are usable only after
     * setContentView.
     */
    private val valueEt get() = findViewById<EditText>(R.id.valueEt)
    private val lengthLimitTv get() = findViewById<TextView>(R.id.lengthLimitTv)
    private val rootLayout get() = findViewById<View>(R.id.rootLayout)
    private val okBtn get() = findViewById<View>(R.id.okBtn)
    private val cancelBtn get() = findViewById<View>(R.id.cancelBtn)

    /**
     * Must run after setupListeners: setText below fires the watcher, which sets okBtn.isEnabled
     * for the initial text (disabled when it is empty or null).
     */
    fun setupInput() {
        inputContent = intent.getStringExtra(EXT_INPUT_CONTENT)
        maxLength = intent.getIntExtra(EXT_MAX_LENGTH, -1)
        // With a limit of 20 and initial text "abc", the filter caps input at 20 chars and the
        // counter reads "3/20".
        if (maxLength > 0) {
            valueEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            lengthLimitTv.visibility = View.VISIBLE
        } else {
            // Clears any earlier length filter and hides the counter when no limit applies.
            valueEt.filters = arrayOf()
            lengthLimitTv.visibility = View.GONE
        }
        valueEt.setText(inputContent)
        valueEt.setSingleLine(true)
        lengthLimitTv.text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
        // Puts the cursor after the last character of the initial text.
        runOnUiThread { valueEt.setSelection(valueEt.text.length) }
    }

    /**
     * Wires all exits from the screen and keeps the counter and OK button in step with typing.
     */
    fun setupListeners() {
        // A tap outside the input is treated like OK: the current text is returned.
        rootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                KeyboardUtil.hideSoftInput(this@DeTextInputActivity)
                returnResult()
            }
        })
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                KeyboardUtil.hideSoftInput(this@DeTextInputActivity)
                returnResult()
            }
        })
        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                KeyboardUtil.hideSoftInput(this@DeTextInputActivity)
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })
        valueEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // OK is enabled only while the text is non-empty, and the counter is refreshed only
            // when a limit made it visible.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    okBtn.isEnabled = s.length > 0
                    if (lengthLimitTv.visibility == View.VISIBLE) {
                        lengthLimitTv.text =
                            String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
                    }
                }
            }
        })
        // Closing the soft keyboard also ends editing with RESULT_OK and the current text.
        keyboardListener = object : KeyboardStateListener(this) {
            override fun onKeyboardStateChanged(isOpen: Boolean) {
                if (!isOpen) {
                    returnResult()
                }
            }
        }
        KeyboardUtil.addKeyboardListener(rootLayout, keyboardListener)
    }

    /**
     * Returns the full text, even when empty, under the same key used for input, then finishes.
     */
    fun returnResult() {
        val intent = Intent()
        intent.putExtra(EXT_INPUT_CONTENT, valueEt.text.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 26 gets an unspecified orientation; every other version is locked to portrait.
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.de_activity_text_input)
        setupListeners()
        setupInput()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the keyboard listener added in setupListeners, using the same root view.
        keyboardListener?.let { KeyboardUtil.removeKeyboardListener(rootLayout, keyboardListener) }
    }

    companion object Launcher {

        /* ****************************************        静态方法       **************************************** */

        /**
         * 启动编辑框.
         *
         * @param activityOrFragment Activity或者Fragment，必填
         * @param inputContent 当前已输入内容，非必填
         * @param maxLength 文本最大长度限制，-1表示不需要限制.
         * @param requestCode  请求码.
         */
        fun start(activityOrFragment: Any, inputContent: String?, maxLength: Int, requestCode: Int) {
            // Both branches build the intent from a Context; any other argument type throws before
            // anything is launched.
            val intent: Intent
            var isActivity: Boolean = activityOrFragment is Activity
            if (isActivity) {
                intent = Intent(activityOrFragment as Context, DeTextInputActivity::class.java)
            } else if (activityOrFragment is Fragment) {
                intent = Intent(activityOrFragment.context, DeTextInputActivity::class.java)
            } else {
                throw Exception("Must be Activity or Fragment")
            }
            intent.putExtra(EXT_INPUT_CONTENT, inputContent)
            intent.putExtra(EXT_MAX_LENGTH, maxLength)
            // Starts from the Fragment when one is passed, so the result is delivered to that
            // Fragment's onActivityResult with requestCode.
            if (isActivity) {
                (activityOrFragment as Activity).startActivityForResult(intent, requestCode)
            } else if (activityOrFragment is Fragment) {
                activityOrFragment.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * Returns null when data is null, which is the case for a cancelled edit with no result
         * intent.
         */
        fun getInputContent(data: Intent?): String? {
            return data?.getStringExtra(DeTextInputActivity.EXT_INPUT_CONTENT)
        }

        const val EXT_INPUT_CONTENT = "ext_input_content"

        const val EXT_MAX_LENGTH = "ext_max_length"
    }
}
