/*
 * Runs a screen for editing one text value of a template: a caller starts it through start with an
 * InputBean and the current text, and later reads the edited text with getContent from the result
 * intent. onCreate fixes the orientation and layout, then initViews wires the buttons and the
 * length counter, and initData reads the extras and sets up the EditText from the bean. The bean's
 * settings control the length limit, the line mode, a character pattern filter and whether a
 * random-text button is shown. Confirm returns RESULT_OK with the text under "CONTENT"; cancel
 * returns RESULT_CANCELED with an empty intent.
 */
package com.ai.material.videoeditor3.ui.component

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.log.core.Logger
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.util.getRandomTextList
import com.ai.material.videoeditor3.util.hasRandomText
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.android.synthetic.main.material_input_string_activity.*
import video.editor.sdk.core.services.VeServices
import java.util.Locale
import java.util.regex.Pattern

class InputStringActivity : FragmentActivity() {

    /**
     * Passed to getRandomTextList when the random text list is first loaded.
     */
    private var resourcePath: String? = null
    /**
     * Stays null only if the extra is missing; every step that needs the bean is skipped while it
     * is null.
     */
    private var inputBean: InputBean? = null
    private var content: String? = null

    //随机文本
    private var randomTexts: ArrayList<String>? = null

    companion object {
        @JvmStatic
        fun start(
            fragment: Fragment,
            bean: InputBean,
            content: String?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resourcePath: String?
        ) {
            // These keys must match the ones initData reads; "CONTENT" is also the key confirm
            // uses for the result.
            val intent = Intent(fragment.context, InputStringActivity::class.java)
            intent.putExtra("INPUT_BEAN", bean)
            intent.putExtra("CONTENT", content)

            intent.putExtra("MATERIAL_ID", materialId)
            intent.putExtra("MATERIAL_NAME", materialName)
            intent.putExtra("RESOURCE_PATH", resourcePath)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Returns null for a null intent and for a cancelled result, because cancel sends an
         * intent with no extras.
         */
        fun getContent(intent: Intent?): String? {
            return intent?.getStringExtra("CONTENT")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.material_input_string_activity)
        // initViews must run before initData so the counter watcher is already attached when
        // initData calls setText.
        initViews()
        initData()
    }

    private fun initViews() {
        btnOk.setOnClickListener {
            confirm()
        }
        btnCancel.setOnClickListener {
            cancel()
        }

        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The counter is updated only while it is visible, which means maxLength > 0; typing
            // "abc" with maxLength 10 shows "3/10".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputBean?.let {
                    if (tvLimitLength.visibility == View.VISIBLE) {
                        tvLimitLength.text = "${etValue.text.length}/${it.maxLength}"
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // If the box already has text, a dialog asks before overwriting it; an empty box is filled
        // at once.
        btnRandom.setOnClickListener {
            val inputStr = etValue.text.toString()
            if (inputStr.isNullOrEmpty().not()) {
                showRandomTipDialog()
            } else {
                fillRandomText()
            }
        }
    }

    // The back key is swallowed; the page is left through the cancel or confirm buttons only.
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun initData() {
        intent.let {
            it.getStringExtra("MATERIAL_ID")
            it.getStringExtra("MATERIAL_NAME")
            resourcePath = it.getStringExtra("RESOURCE_PATH")
            // The cast requires the "INPUT_BEAN" extra and throws if it is absent.
            inputBean = it.getSerializableExtra("INPUT_BEAN") as InputBean
            content = it.getStringExtra("CONTENT")
            inputBean?.let { inputBean ->
                if (inputBean.maxLength > 0) {
                    // This assignment replaces the whole filter array, so it has to come before
                    // applyInputFilter, which appends to it.
                    etValue.filters = arrayOf(InputFilter.LengthFilter(inputBean.maxLength))
                    tvLimitLength.visibility = View.VISIBLE
                } else {
                    etValue.filters = arrayOf()
                    tvLimitLength.visibility = View.GONE
                }
                if (inputBean.hasRandomText()) {
                    btnRandom.visibility = View.VISIBLE
                } else {
                    btnRandom.visibility = View.GONE
                }
                // Only the length filter is set at this point, so the initial content can be cut
                // to maxLength but is not checked against the pattern.
                etValue.setText(content)
                etValue.hint = inputBean.tips
                // A value of 1 allows up to 99 lines; any other value gives a single line with a
                // Done action on the keyboard.
                if (inputBean.multiline == 1) {
                    etValue.setLines(99)
                    etValue.setMaxLines(99)
                } else {
                    etValue.setMaxLines(1)
                    etValue.setSingleLine(true)
                    etValue.imeOptions = EditorInfo.IME_ACTION_DONE
                }

                applyInputFilter(etValue, inputBean)
                // This is written even when the counter is hidden; with maxLength 0 it reads, for
                // example, "5/0".
                tvLimitLength.text =
                    String.format(Locale.US, "%d/%d", etValue.text.length, inputBean.maxLength)
                // onCreate already runs on the UI thread, so this moves the cursor to the end
                // straight away.
                runOnUiThread { etValue.setSelection(etValue.text.length) }
            }
        }
    }

    private fun hideKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.windowToken?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it, 0)
        }
    }

    private fun cancel() {
        hideKeyboard()
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Rejects an edit when the resulting text neither matches the pattern nor could still
     * become a match by further typing.
     */
    private class PatternInputFilter(val pattern: Pattern) : InputFilter {

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Builds the text as it would look after the edit: dest up to dstart, then the new
            // source range, then dest from dend onward.
            val sb = StringBuilder()
            sb.append(dest.subSequence(0, dstart).toString())
            sb.append(source.subSequence(start, end))
            sb.append(dest.subSequence(dend, dest.length).toString())
            val matcher = pattern.matcher(sb.toString())
            // hitEnd keeps edits where the matcher reached the end of the input. With the number
            // pattern, typing "a" after "12" gives "12a", which fails before the end, so "" is
            // returned and the edit is dropped.
            return if (matcher.matches() || matcher.hitEnd()) source else ""
        }
    }

    /**
     * Appends a pattern filter for the bean's string type; a "regular=" prefix carries a custom expression.
     */
    private fun applyInputFilter(editText: EditText, inputBean: InputBean) = editText.run {
        // The type names are compared without regard to case.
        val pattern = if ("number".equals(inputBean.stringType, true)) {
            Pattern.compile("[0-9]*")
        } else if ("english".equals(inputBean.stringType, true)) {
            Pattern.compile("[a-zA-Z]*")
        } else if ("chinese".equals(inputBean.stringType, true)) {
            Pattern.compile("[\\u4E00-\\u9FA5]*")
        } else if (inputBean.stringType?.lowercase(Locale.getDefault())?.contains("regular") == true) {
            try {
                Pattern.compile(inputBean.stringType.substring("regular=".length))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        if (pattern != null) {
            // This creates a new array with the pattern filter added at the end, so the length
            // filter stays in place.
            filters += PatternInputFilter(pattern)
        }
    }

    private fun confirm() {
        // If the box is empty, the hint (the bean's tips) is shown as a toast and the screen stays
        // open.
        if (etValue.text.toString().isEmpty()) {
            VeServices.getInstance().getToastService().text(etValue.hint.toString())
        } else {
            hideKeyboard()
            val intent = Intent()
            intent.putExtra("CONTENT", etValue.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun showRandomTipDialog() {
        // The dialog can't be dismissed by tapping outside it; only the positive button replaces
        // the text.
        AlertDialog.Builder(this).setMessage(R.string.video_editor_template_random_text_tips)
            .setCancelable(false).setNegativeButton(R.string.video_editor_cancel, null)
            .setPositiveButton(R.string.video_editor_confirm) { _, _ ->
                fillRandomText()
            }.show()
    }

    private fun fillRandomText() {
        try {
            // The list is loaded once and then reused; a null result is stored as null, so the
            // load is tried again on the next tap.
            var list = randomTexts
            if (list == null) {
                val bean = inputBean
                list = if (bean != null) {
                    bean.getRandomTextList(resourcePath)
                } else {
                    null
                }
            }
            randomTexts = list
            if (list.isNullOrEmpty()) {
                return
            }
            // Picks an index from 0 to size minus 1; with 3 items, a random value of 0.99 gives
            // 2.97, which becomes index 2.
            val index = (Math.random() * list.size).toInt()
            // setText runs through the filters, so long text is cut to maxLength and text that
            // fails the pattern is replaced with "".
            etValue.setText(list[index])
        } catch (e: Exception) {
            // On failure the error is logged and the text is left as it was.
            e.printStackTrace()
            Logger.error(
                "InputStringComponent",
                "resetBeanNameWithFile fail",
                e
            )
        }
    }
}
