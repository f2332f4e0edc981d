/*
 * Edits one text value for a template input and hands it back to the caller. start packs an
 * InputBean, the current content and a resource path into the launching intent. onCreate builds
 * the views and listeners, then initData reads those extras to set the length limit, the line
 * mode, a character filter chosen by the bean's stringType, and whether the random button shows.
 * OK returns the text under "CONTENT" with RESULT_OK, which getResultContent reads back, and
 * Cancel returns RESULT_CANCELED. Random texts are loaded on first use and cached in randomTexts.
 */
package com.yy.bi.videoeditor.ui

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
import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.hasRandomText
import com.yy.bi.videoeditor.utils.loadRandomTexts
import android.widget.TextView
import logging.Logger
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

/**
 * 输入框
 *
 */
class InputStringActivity : FragmentActivity() {
    private var resourcePath: String? = null
    private var inputBean: InputBean? = null
    private var content: String? = null
    private var randomTexts: ArrayList<String>? = null
    private val etValue by lazy { findViewById<EditText>(R.id.etValue) }
    private val btnOk by lazy { findViewById<View>(R.id.btnOk) }
    private val btnCancel by lazy { findViewById<View>(R.id.btnCancel) }
    private val btnRandom by lazy { findViewById<View>(R.id.btnRandom) }
    private val tvLimitLength by lazy { findViewById<TextView>(R.id.tvLimitLength) }

    /**
     * Keeps an edit only if the whole text it would produce either fully matches the pattern or
     * might still match once more is typed.
     */
    class RegexInputFilter(val pattern: Pattern) : InputFilter {

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Rebuilds the text as it would read after the edit: dest before dstart, the new slice
            // of source, then dest from dend on. For example, dest "12" with "a" typed at the end
            // gives "12a".
            val destInput = "${dest.subSequence(0, dstart)}${source.subSequence(start, end)}${
                dest.subSequence(
                    dend,
                    dest.length
                )
            }"

            val matcher = pattern.matcher(destInput)
            // A null branch becomes source through the elvis, so the edit is kept as typed, while
            // "" drops it. With "[0-9]*", "12a" neither matches nor hits the end, so the "a" is
            // discarded.
            return when {
                matcher.matches() -> {
                    null
                }
                // hitEnd is true when the matcher reached the end of the input, so a longer text
                // could still match and the partial edit is allowed.
                matcher.hitEnd() -> {
                    null
                }
                else -> {
                    ""
                }
            } ?: source

        }

    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                return true
            }
            else -> {
                super.dispatchKeyEvent(event)
            }
        }
    }

    private fun hideKeyboard() {
        // Returns quietly if no view has focus or the focused view has no window token.
        val view: View = currentFocus ?: return
        val token = view.windowToken ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(token, 0)
    }

    /**
     * Must run after setContentView, because the lazy view properties call findViewById on first
     * access.
     */
    private fun initData() {
        intent.let {
            val materialId: String? = it.getStringExtra("MATERIAL_ID")
            val materialName: String? = it.getStringExtra("MATERIAL_NAME")
            resourcePath = it.getStringExtra("RESOURCE_PATH")
            inputBean = it.getSerializableExtra("INPUT_BEAN") as InputBean
            content = it.getStringExtra("CONTENT")
        }
        val inputText = inputBean ?: return
        // A maxLength of zero or less clears every filter and hides the counter. A positive value
        // installs a LengthFilter and shows the counter.
        if (inputText.maxLength > 0) {
            // This replaces the filter array, and applyInputFilter appends to it afterwards, so
            // the length limit and the pattern filter both stay active.
            etValue.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(inputText.maxLength))
            tvLimitLength.visibility = View.VISIBLE
        } else {
            etValue.filters = arrayOf<InputFilter>()
            tvLimitLength.visibility = View.GONE
        }
        if (inputText.hasRandomText()) {
            btnRandom.visibility = View.VISIBLE
        } else {
            btnRandom.visibility = View.GONE
        }
        // The content is set before applyInputFilter adds the pattern filter, so only the length
        // filter runs on it.
        etValue.setText(content)
        etValue.hint = inputText.tips
        // Only the value 1 selects multiline with up to 99 lines. Any other value gives a single
        // line with a Done action.
        if (inputText.multiline == 1) {
            etValue.setLines(99)
            etValue.maxLines = 99
        } else {
            etValue.maxLines = 1
            etValue.isSingleLine = true
            etValue.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        applyInputFilter(etValue, inputText)
        // Draws the counter's first value. For example, content "abc" with maxLength 10 shows
        // "3/10".
        tvLimitLength.text = String.format(
            Locale.US,
            "%d/%d",
            etValue.text.length,
            inputText.maxLength
        )
        // 光标移到末尾
        runOnUiThread { etValue.setSelection(etValue.text.length) }
    }

    /**
     * Runs before initData, so the watcher is already attached when initData calls setText and can
     * refresh the counter.
     */
    private fun initViews() {
        btnOk.setOnClickListener { confirmAndFinish() }
        btnCancel.setOnClickListener { cancelAndFinish() }
        etValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val bean = inputBean ?: return
                // The counter is updated only while it is visible, that is, only when maxLength is
                // positive.
                if (tvLimitLength.visibility == View.VISIBLE) {
                    tvLimitLength.text = "${etValue.text.length}/${bean.maxLength}"
                }
            }

        })
        btnRandom.setOnClickListener {
            // 已有输入时先确认是否替换
            if (etValue.text.toString().isNotEmpty()) {
                showRandomDialog()
            } else {
                fillRandomText()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is left unspecified only when the SDK level equals O. Every other level
        // locks the screen to portrait.
        requestedOrientation = when (Build.VERSION.SDK_INT) {
            Build.VERSION_CODES.O -> {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            else -> {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(AppServices.getInstance().getThemeResId())
        setContentView(R.layout.video_editor_input_string_activity)
        initViews()
        initData()
    }


    private fun cancelAndFinish() {
        hideKeyboard()
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    private fun confirmAndFinish() {
        // Empty input shows the hint as a toast and keeps the screen open.
        if (etValue.text.toString().isEmpty()) {
            AppServices.getInstance().getToast().text(etValue.hint.toString())
            return
        }
        hideKeyboard()
        // The result uses the same "CONTENT" key as the initial content, and getResultContent
        // reads it back.
        Intent().apply {
            putExtra("CONTENT", etValue.text.toString())
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }

    private fun applyInputFilter(text: EditText, bean: InputBean) {
        // stringType is compared without regard to case: number, english, chinese, or a value
        // starting with "regular" that carries its own pattern. Anything else adds no pattern
        // filter.
        val inputFilter = when {
            "number".equals(bean.stringType, true) -> {
                val pattern = Pattern.compile("[0-9]*")
                RegexInputFilter(pattern)
            }
            "english".equals(bean.stringType, true) -> {
                val pattern = Pattern.compile("[a-zA-Z]*")
                RegexInputFilter(pattern)
            }
            "chinese".equals(bean.stringType, true) -> {
                // Allows only characters from U+4E00 to U+9FA5.
                val pattern = Pattern.compile("[\\u4E00-\\u9FA5]*")
                RegexInputFilter(pattern)
            }
            //regular:
            bean.stringType?.lowercase(Locale.getDefault())?.startsWith("regular") == true -> {
                try {
                    // substring(8) skips the seven letters of "regular" plus one separator, so
                    // "regular:[a-z]*" yields "[a-z]*". A shorter string or an invalid pattern
                    // throws, and the catch leaves the field without a pattern filter.
                    val regular = bean.stringType!!.substring(8)
                    // 正则表达式
                    Pattern.compile(regular).run {
                        RegexInputFilter(this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            else -> {
                null
            }
        }
        if (inputFilter != null) {
            // Copies the existing filters and puts the pattern filter last. For example,
            // [LengthFilter] becomes [LengthFilter, RegexInputFilter].
            val filters = Array(text.filters.size + 1) { index ->
                if (index < text.filters.size) {
                    text.filters[index]
                } else {
                    inputFilter
                }
            }
            text.filters = filters
        }
    }

    private fun fillRandomText() {
        try {
            // The list is loaded from resourcePath only when nothing is cached yet, and it is
            // stored only if loading returns non-null.
            val texts = randomTexts
                ?: inputBean?.loadRandomTexts(resourcePath)?.also {
                    randomTexts = it
                }
            if (texts.isNullOrEmpty()) {
                //没有预读文字，跳过
                return
            }
            // Math.random is in [0, 1), so the truncated product always falls between 0 and
            // size-1. For example, size 3 and 0.7 give index 2.
            val randomIndex = (Math.random() * texts.size).toInt()
            etValue.setText(texts[randomIndex])
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure is logged and the field keeps its current text.
            Logger.e("InputStringComponent", "resetBeanNameWithFile fail", e)
        }
    }

    private fun showRandomDialog() {
        // The dialog cannot be dismissed by touching outside it. Cancel leaves the text as it is,
        // and confirm replaces it with a random one.
        AlertDialog.Builder(this)
            .setMessage(R.string.video_editor_template_random_text_tips)
            .setCancelable(false)
            .setNegativeButton(R.string.video_editor_cancel, null)
            .setPositiveButton(
                R.string.video_editor_confirm
            ) { _, _ ->
                fillRandomText()
            }
            .show()
    }

    companion object {

        @JvmStatic
        fun getResultContent(intent: Intent?) = intent?.getStringExtra("CONTENT")

        /**
         * Same value as getResultContent.
         */
        @JvmStatic
        fun getResultText(intent: Intent?) = getResultContent(intent)

        /**
         * @param fragment: 页面
         * @param inputBean: 参数描述
         * @param content: 默认输入框内容
         * @param requestCode: 请求code
         * @param materialId: 模版ID
         * @param materialName: 模版名字
         * @param resourcePath: 资源文件夹
         */
        @JvmStatic
        fun start(
            fragment: Fragment,
            inputBean: InputBean,
            content: String?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resourcePath: String?
        ) {
            // These extra keys must match the ones initData reads.
            Intent(fragment.context, InputStringActivity::class.java).run {
                putExtra("INPUT_BEAN", inputBean)
                putExtra("CONTENT", content)
                putExtra("MATERIAL_ID", materialId)
                putExtra("MATERIAL_NAME", materialName)
                putExtra("RESOURCE_PATH", resourcePath)
                // The result comes back through the fragment's onActivityResult with this
                // requestCode.
                fragment.startActivityForResult(this, requestCode)
            }
        }

    }
}
