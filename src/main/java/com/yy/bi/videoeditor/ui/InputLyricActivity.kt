/*
 * An activity that shows a list of lyric lines, one editable row per line in a RecyclerView, and
 * hands the edited list back to the fragment that started it. launch packs the input bean, the
 * lyric list and a resource path into the intent, and initData reads them back, closing the screen
 * if one is missing. Touching a row makes it the current editor: its length counter and clear
 * button appear, and a text watcher copies every change into lyricList by the row position stored
 * in the EditText tag. resetEditor undoes this when the keyboard closes or the activity pauses.
 * Confirm returns lyricList under "CONTENT", and getLyricsFromIntent reads it back.
 */
package com.yy.bi.videoeditor.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.commonutil.util.PrefsUtil
import com.gyf.immersionbar.ImmersionBar
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.common.R.id as ResId
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import com.yy.bi.videoeditor.utils.KeyboardWatcher

import api.ExposedApi

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale

import kotlin.math.abs

import android.widget.LinearLayout

import logging.Logger

class InputLyricActivity : FragmentActivity() {
    private val randomBtnContainer by lazy { findViewById<View>(ResId.randomBtnContainer) }
    private val randomBtn by lazy { findViewById<View>(ResId.randomBtn) }
    private val rightBtn by lazy { findViewById<View>(ResId.rightBtn) }
    private val leftBtn by lazy { findViewById<View>(ResId.leftBtn) }
    private val recyclerView by lazy { findViewById<RecyclerView>(ResId.recyclerView) }
    private val rootView by lazy { findViewById<LinearLayout>(ResId.rootView) }
    /**
     * The init block reads the lateinit inputBean, so holders can only be created after initData
     * has set it. Each row gets the same three shared listeners, and a positive autoWrapLength
     * becomes a hard character cap on that row.
     */
    inner class MultiTextViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(ResId.title)
        var editText: EditText = itemView.findViewById(ResId.value_et)
        var clearBtn: ImageView = itemView.findViewById(ResId.value_et_clear)

        init {
            val bean = inputBean
            editText.setHint(bean.tips)
            if (bean.autoWrapLength > 0) {
                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(bean.autoWrapLength))
            }
            editText.setOnTouchListener(touchListener)
            editText.onFocusChangeListener = focusListener
            clearBtn.setOnClickListener(clearClickListener)
        }
    }

    inner class LyricAdapter : RecyclerView.Adapter<MultiTextViewHolder>() {
        override fun onBindViewHolder(holder: MultiTextViewHolder, position: Int) {
            // The tag holds the row position; the text watcher and the clear button cast it back
            // to Int to find the matching entry in lyricList.
            holder.editText.tag = position

            // Rows are numbered from 1 for display, so position 0 is shown with the argument 1.
            holder.titleTv.text = getString(R.string.video_editor_lyric_tips, position + 1)
            holder.editText.setText(lyricList[position].text)
        }

        override fun getItemCount(): Int {
            return lyricList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): MultiTextViewHolder {
            val v = AppServices.getInstance().getLayoutInflater(parent.context)
                .inflate(R.layout.video_editor_item_lyric_text, parent, false)

            return MultiTextViewHolder(v)
        }

    }

    private val adapter = LyricAdapter()
    /**
     * The single copy of the lyrics: filled from the intent, edited in place by the watcher, the
     * clear button and the random fill, and returned as is on confirm.
     */
    private val lyricList = ArrayList<OfLrcInfo>()
    private val handler = Handler(Looper.getMainLooper())

    private var immersionBar: ImmersionBar? = null

    private lateinit var inputBean: InputBean
    private var resourcePath: String? = null

    private var keyboardWatcher: KeyboardWatcher? = null
    private var lengthTv: TextView? = null
    private var clearButtonView: View? = null
    /**
     * currentEditText, lengthTv and clearButtonView always refer to the same row; onEditTouch sets
     * all three together and resetEditor clears all three.
     */
    private var currentEditText: EditText? = null

    private val focusListener = View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
        onEditFocusChange(v, hasFocus)
    }

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { v: View, event: MotionEvent ->
        onEditTouch(v, event)
    }

    private val clearClickListener = View.OnClickListener { v: View ->
        onClearClick(v)
    }

    private fun moveCursorToEnd(view: View) {
        val et = view as EditText
        et.setSelection(et.text.length)
    }

    private fun onEditFocusChange(v: View, hasFocus: Boolean) {
        if (v is EditText && hasFocus) {
            // The cursor move is posted with a 10 ms delay on the main looper, so it runs after
            // the current focus and touch handling has finished rather than inside it.
            handler.postDelayed({
                moveCursorToEnd(v)
            }, 10)
        }
    }

    private fun onEditTouch(v: View, event: MotionEvent): Boolean {
        // Touching the row that is already current does nothing, so its text watcher is never
        // added twice. Every path returns false, so the EditText still handles the touch itself
        // (focus, cursor).
        if (currentEditText == v) {
            return false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            // The previous row is reset first, detaching its watcher and hiding its counter and
            // clear button, so only one row is active at a time.
            resetEditor()

            // The counter and clear button are looked up inside the touched EditText's parent, so
            // they must sit beside it in the item layout.
            val parent = v.parent as View
            lengthTv = parent.findViewById<TextView>(ResId.value_et_length)
            lengthTv?.visibility = View.VISIBLE

            clearButtonView = parent.findViewById(ResId.value_et_clear)
            clearButtonView?.visibility = View.VISIBLE

            currentEditText = parent.findViewById<EditText>(ResId.value_et)
            currentEditText?.addTextChangedListener(textWatcher)

            updateLengthCounter()
        }
        return false
    }

    fun onRandomClick(view: View) {
        onRandomRequested()
    }

    fun onConfirmClick(view: View) {
        confirmResult()
    }

    fun onCancelClick(view: View) {
        hideSoftKeyboard(this)
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    fun onRandomConfirm(dialog: DialogInterface, which: Int) {
        fillRandomFromFile()
    }

    fun onClearClick(view: View) {
        // Clearing writes "" to lyricList and to the view; because the watcher is attached to this
        // EditText, setText("") also fires afterTextChanged, which writes "" again and refreshes
        // the counter.
        currentEditText?.run {
            val index = tag as Int
            if (index < lyricList.size) {
                lyricList[index].text = ""
            }
            currentEditText?.setText("")
            updateLengthCounter()
        }
    }

    private val keyboardListener: KeyboardWatcher.Listener = object : KeyboardWatcher.Listener {
        override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        }

        // Closing the keyboard ends editing of the current row; opening it needs no action.
        override fun onSoftKeyboardClosed() {
            resetEditor()
        }
    }

    private val textWatcher = object : TextWatcher {
        // The watcher is attached only to currentEditText, so only the active row writes back; the
        // index check skips a tag beyond the end of lyricList.
        override fun afterTextChanged(s: Editable) {
            currentEditText?.run {
                val index = tag as Int
                if (index < lyricList.size) {
                    lyricList[index].text = s.toString()
                    Logger.info("InputLyricActivity", "change $index->$s")
                    updateLengthCounter()

                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    private fun onRandomRequested() {
        // True when at least one line has non-empty text; a null text counts as empty.
        val hasText = lyricList.any {
            it.text?.isNotEmpty() ?: false
        }

        // The flag is read as true only until the first random request and is set to false on that
        // request whether or not the dialog is shown. So the warning appears at most once, and
        // only if that first request finds some text.
        val showTip = PrefsUtil.getBoolean("sp_first_random_lyric", true)
        if (showTip) {
            PrefsUtil.putBoolean("sp_first_random_lyric", false)
        }
        if (hasText && showTip) {
            AlertDialog.Builder(this@InputLyricActivity)
                .setCancelable(false)
                .setMessage(R.string.video_editor_template_random_text_tips)
                .setNegativeButton(R.string.video_editor_cancel, null)
                .setPositiveButton(R.string.video_editor_confirm) { dialog, which ->
                    onRandomConfirm(dialog, which)
                }.show()
        } else {
            fillRandomFromFile()
        }
    }

    private fun fillRandomFromFile() {
        try {
            // Builds the absolute path of the random text file from the resource path and the
            // bean's file name.
            val tempContent =
                    VideoEditOptions.getResAbsolutePath(this@InputLyricActivity.resourcePath, inputBean.randomTextFromFile)
            var index = 0
            val list: MutableList<String> = ArrayList()

            try {
                // A null path throws here and is caught below, which leaves the list empty.
                val file = File(tempContent!!)
                if (file.isFile && file.exists()) {
                    val read = FileInputStream(file)
                    val inputStreamReader = InputStreamReader(read)
                    val bufferedReader = BufferedReader(inputStreamReader)
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        // Each non-empty line contributes its part before the first '+':
                        // "hello+world" yields "hello", and a line without '+' is kept whole.
                        if ("" != line) {
                            val listNum = line.split("\\+".toRegex(), 0).toTypedArray()
                            list.add(index, listNum[0])
                            index++
                        }
                    }
                    inputStreamReader.close()
                    bufferedReader.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Picks a uniformly random entry: with 4 entries and a random value of 0.73, 2.92
            // truncates to index 2. An empty list throws IndexOutOfBoundsException, which the
            // outer catch logs, so the lyrics stay unchanged.
            val randomText = list[(Math.random() * list.size).toInt()]
            applyRandomText(randomText)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error("InputLyricActivity", "resetBeanNameWithFile fail", e)
        }
    }

    private fun applyRandomText(prefix: String) {
        // Every line is emptied first, so lines that get no new text end up blank.
        lyricList.forEach { it.text = "" }
        // Text that fits within autoWrapLength, or any text when autoWrapLength is 0 or less, goes
        // entirely into the first line.
        if (inputBean.autoWrapLength > 0 && prefix.length > inputBean.autoWrapLength) {
            val maxLength = inputBean.autoWrapLength
            var lineIndex = 0
            var charCount = 0

            var sb = ""
            for (char in prefix) {
                // A newline resets the count but stays in the chunk.
                if (char == '\n') {
                    charCount = 0
                }

                sb += char

                if (' ' == char || ',' == char) {
                    if (abs(charCount - maxLength) < 3 || charCount > maxLength) {
                        // Chunks beyond the last row are dropped, while lineIndex keeps counting.
                        if (lyricList.size > lineIndex) {
                            lyricList[lineIndex].text = sb
                        }
                        lineIndex++
                        charCount = 0
                        sb = ""
                    }
                }
                charCount++
            }
            if (sb.isNotEmpty() && lyricList.size > lineIndex) {
                lyricList[lineIndex].text = sb
            }
            // Rebinds every row so the views show the new texts.
            adapter.notifyDataSetChanged()
        } else {
            if (lyricList.size > 0) {
                lyricList[0].text = prefix
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows "typed/limit" for the active row, for example "7/20"; it is skipped when no row is
     * active or the counter is hidden.
     */
    private fun updateLengthCounter() {
        val lenTv = lengthTv
        val editText = currentEditText
        if (lenTv != null && editText != null && lenTv.visibility == View.VISIBLE) {
            lenTv.text = String.format(
                    Locale.US,
                    "%d/%d",
                    editText.text.length,
                    inputBean.autoWrapLength
            )
        }
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every back key event is consumed, so the system back key never closes this screen;
        // leaving goes through the cancel or confirm buttons.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    private fun initData() {
        // The three extras are checked in order, and the first one missing closes the screen
        // before the rest are read.
        resourcePath = intent.getStringExtra("RESOURCE_PATH")
        if (resourcePath == null) {
            AppServices.getInstance().getToast().text("params error.")
            finish()
            return
        }

        val content = intent.getParcelableArrayListExtra<OfLrcInfo>("CONTENT")
        if (content == null) {
            AppServices.getInstance().getToast().text("params error.")
            finish()
            return
        }
        lyricList.addAll(content)

        // The bean is also rejected when its path is null or empty; this case closes without a
        // toast.
        val bean = intent.getSerializableExtra("INPUT_BEAN") as InputBean?
        if (bean == null || bean.path.isNullOrEmpty()) {
            finish()
            return
        }
        inputBean = bean

        // The random button is shown only when the bean names a file to pick random text from.
        val randomText = inputBean.randomTextFromFile
        if (randomText != null && randomText.isNotEmpty()) {
            randomBtnContainer.visibility = View.VISIBLE
        } else {
            randomBtnContainer.visibility = View.GONE
        }
    }

    private fun initViews() {
        randomBtn.setOnClickListener { onRandomClick(it) }
        rightBtn.setOnClickListener { onConfirmClick(it) }
        leftBtn.setOnClickListener { onCancelClick(it) }

        immersionBar = ImmersionBar.with(this)
            .navigationBarColor(android.R.color.white)
            .statusBarDarkFont(true, 0.3f)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
        immersionBar?.init()
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Orientation stays unspecified on API 26 only; every other version is locked to portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(AppServices.getInstance().getThemeResId())
        setContentView(R.layout.video_editor_input_lyric_activity)

        // Views and the adapter are attached before lyricList is filled; the adapter reads the
        // list size when the RecyclerView first lays out.
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()

        keyboardWatcher?.removeListener(keyboardListener)
    }

    override fun onPause() {
        super.onPause()

        // The listener is removed on every pause and added again on resume, so it is registered
        // only while the screen is in the foreground. The active row is reset and the keyboard
        // hidden, so returning starts with no active row.
        keyboardWatcher?.removeListener(keyboardListener)
        resetEditor()
        hideSoftKeyboard(this@InputLyricActivity)
    }

    override fun onResume() {
        super.onResume()

        // The watcher is created on the first resume and reused afterwards.
        if (keyboardWatcher == null) {
            val w = KeyboardWatcher(rootView)
            keyboardWatcher = w
        }
        keyboardWatcher?.addListener(keyboardListener)
    }

    private fun confirmResult() {
        hideSoftKeyboard(this@InputLyricActivity)
        val data = Intent()
        // Returns the same list the rows edited, under the key getLyricsFromIntent reads.
        data.putParcelableArrayListExtra("CONTENT", lyricList)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun resetEditor() {
        // Clearing all three references lets any row, including the one just left, become active
        // again on the next touch, because onEditTouch compares against currentEditText.
        lengthTv?.run {
            visibility = View.GONE
            text = ""
            lengthTv = null
        }
        clearButtonView?.run {
            visibility = View.GONE
            clearButtonView = null
        }
        currentEditText?.run {
            if (isFocusable) {
                clearFocus()
            }
            // The watcher is removed before the reference is dropped, so later changes to the
            // former row are no longer written into lyricList.
            removeTextChangedListener(textWatcher)
            currentEditText = null
        }
    }

    companion object {
        /**
         * Does nothing when the activity is null, no view has focus, or the focused view has no
         * window token.
         */
        fun hideSoftKeyboard(activity: Activity?) {
            activity?.run {
                val view = currentFocus ?: return
                val binder = view.windowToken ?: return
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binder, 0)
            }
        }

        @ExposedApi
        @JvmStatic
        fun launch(
            fragment: Fragment, inputBean: InputBean, lyrics: List<OfLrcInfo>?,
            requestCode: Int, source: String?, resourceId: String?,
            resourcePath: String?
        ) {
            val intent = Intent(fragment.context, InputLyricActivity::class.java)
            intent.putExtra("INPUT_BEAN", inputBean)
            // lyrics must be an ArrayList or null for this cast; a null list makes initData close
            // the screen.
            intent.putParcelableArrayListExtra("CONTENT", lyrics as ArrayList<OfLrcInfo>?)

            intent.putExtra("MATERIAL_ID", source)
            intent.putExtra("MATERIAL_NAME", resourceId)
            intent.putExtra("RESOURCE_PATH", resourcePath)

            fragment.startActivityForResult(intent, requestCode)
        }

        @ExposedApi
        @JvmStatic
        fun getLyricsFromIntent(data: Intent?): List<OfLrcInfo>? {
            // Returns null when data is null or has no "CONTENT" extra, for example after cancel,
            // which sets a null result intent.
            return data?.getParcelableArrayListExtra("CONTENT")
        }

        /** The names the lyric input calls [launch] and [getLyricsFromIntent] by. */
        @JvmStatic
        fun startForResult(fragment: Fragment, inputBean: InputBean, lyrics: List<OfLrcInfo>?, requestCode: Int,
                source: String?, resourceId: String?, resourcePath: String?) =
            launch(fragment, inputBean, lyrics, requestCode, source, resourceId, resourcePath)

        @JvmStatic
        fun getResultLyrics(data: Intent?): List<OfLrcInfo>? = getLyricsFromIntent(data)

    }
}
