/*
 * Shows one editable lyric field for each TextItem passed in by start, and hands the edited list
 * back under the "CONTENT" extra, which parseResult reads. onCreate sets the layout, wires the
 * buttons and the list in initViews, then initData reads the intent extras into lyricList and
 * finishes early if any is missing. The row being edited is held in the counterTv, clearBtn and
 * editText fields: touchListener binds them and attaches textWatcher, and releaseViews detaches
 * them. Edits are written straight into lyricList by row tag, and the random button replaces every
 * field with one line from a resource file, split by distributeText.
 */
package com.ai.material.videoeditor3.ui.component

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
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ai.material.videoeditor3.R
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean

import app.common.component.edit.data.TextItem
import app.editor.base.api.keyboard.SoftKeyboardStateHelper
import app.editor.base.api.service.VeServices
import app.preference.data.local.SharedPrefUtils
import app.ui.bar.SystemBarHelper
import sdk.util.log.core.Logger

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import kotlin.math.abs

class InputLyricActivity : FragmentActivity() {
    private var immersionBar: SystemBarHelper? = null
    /**
     * Set only in initData, after the resource path and content extras are present;
     * MultiTextViewHolder's init reads it, so no holder may be created before initData runs.
     */
    private lateinit var inputBean: InputBean
    /**
     * Main-looper handler, used only to delay moving the caret after a focus change.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Base directory that randomTextFromFile is resolved against in fillRandomLineFromFile.
     */
    private var resourcePath: String? = null

    companion object {
        /**
         * Does nothing when there is no activity, no focused view or no window token; otherwise
         * asks the input method to hide with no flags.
         */
        fun hideKeyboard(activity: Activity?) {
            if (activity != null) {
                val focusedView = activity.currentFocus
                if (focusedView != null) {
                    val windowToken = focusedView.windowToken
                    if (windowToken != null) {
                        val imm =
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }
        }

        /**
         * Gives null when the result intent is null or carries no "CONTENT" extra.
         */
        fun parseResult(result: Intent?): List<TextItem>? {
            return result?.getParcelableArrayListExtra("CONTENT")
        }

        fun start(
            fragment: Fragment,
            inputBean: InputBean,
            content: List<TextItem>?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resPath: String?
        ) {
            val i = Intent(fragment.context, InputLyricActivity::class.java)
            i.putExtra("INPUT_BEAN", inputBean)
            // The list must be an ArrayList at runtime for this cast; a null content is passed
            // through, and initData then shows a toast and finishes.
            i.putParcelableArrayListExtra("CONTENT", content as java.util.ArrayList<out Parcelable>?)
            i.putExtra("MATERIAL_ID", materialId)
            i.putExtra("MATERIAL_NAME", materialName)
            i.putExtra("RESOURCE_PATH", resPath)
            fragment.startActivityForResult(i, requestCode)
        }
    }

    private inner class LyricAdapter : RecyclerView.Adapter<MultiTextViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiTextViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.material_simple_lyric_text_item, parent, false)
            return MultiTextViewHolder(view)
        }

        override fun onBindViewHolder(holder: MultiTextViewHolder, position: Int) {
            // The tag holds the row's adapter position; textWatcher and clearListener read it to
            // know which lyricList entry to write.
            holder.editText.tag = position
            // The title shows the 1-based row number, so position 0 is labelled with 1.
            holder.titleTv.text = getString(R.string.video_editor_lyric_tips, position + 1)
            holder.editText.setText(lyricList[position].text)
        }

        override fun getItemCount(): Int {
            return lyricList.size
        }
    }

    inner class MultiTextViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.title)
        var editText: EditText = itemView.findViewById(R.id.value_et)
        var clearBtn: ImageView = itemView.findViewById(R.id.value_et_clear)

        init {
            // Each field gets the bean's hint and, when autoWrapLength is above zero, a
            // LengthFilter that stops typing past that many characters.
            editText.hint = inputBean.tips
            if (inputBean.autoWrapLength > 0) {
                editText.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(
                        inputBean.autoWrapLength
                    )
                )
            }
            // All rows share the same three listeners, which tell rows apart through the
            // activity's editText field and the tag.
            editText.setOnTouchListener(touchListener)
            editText.onFocusChangeListener = focusListener
            clearBtn.setOnClickListener(clearListener)
        }
    }

    private val adapter: LyricAdapter = LyricAdapter()
    private var softKeyboardHelper: SoftKeyboardStateHelper? = null
    private var counterTv: TextView? = null
    /**
     * counterTv, clearBtn and editText below belong to the row being edited; all three are null
     * when no row is active.
     */
    private var clearBtn: View? = null
    private var editText: EditText? = null
    /**
     * Backing list for the adapter: filled from the incoming "CONTENT" extra, changed in place by
     * edits and random fills, and returned by submitResult.
     */
    private val lyricList: ArrayList<TextItem> = ArrayList()

    private val focusListener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (v is EditText && hasFocus) {
                // Moves the caret to the end of the field's text 10 ms after the field gains
                // focus.
                handler.postDelayed(Runnable { v.setSelection(v.getText().length) }, 10)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // A touch on the row that is already bound returns at once, so textWatcher is not
            // added to the same field twice.
            if (editText === v) {
                return false
            }
            // On ACTION_UP the previous row is released, then this row's counter and clear button
            // are found through the EditText's parent. Returning false lets the EditText still
            // handle the touch itself.
            if (event.action == MotionEvent.ACTION_UP) {
                releaseViews()
                val parent = v.parent as View
                counterTv = parent.findViewById<TextView>(R.id.value_et_length)
                counterTv?.setVisibility(View.VISIBLE)
                clearBtn = parent.findViewById(R.id.value_et_clear)
                clearBtn?.setVisibility(View.VISIBLE)
                editText = parent.findViewById<EditText>(R.id.value_et)
                // The watcher sits only on the active field, so only that row writes into
                // lyricList.
                editText?.addTextChangedListener(textWatcher)
                updateCounter()
            }
            return false
        }
    }

    /**
     * Clearing blanks both the list entry and the field; setText("") also fires textWatcher, which
     * writes the empty text again and refreshes the counter.
     */
    private val clearListener: View.OnClickListener = View.OnClickListener {
        if (editText != null) {
            val index = editText!!.getTag() as Int
            if (index < lyricList.size) {
                lyricList[index].text = ""
            }
            editText!!.setText("")
            updateCounter()
        }
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Copies the whole field text into lyricList at the row's tag; a tag at or beyond the list
        // size is ignored, and so is the counter update.
        override fun afterTextChanged(s: Editable) {
            if (editText != null) {
                val index = editText!!.getTag() as Int
                if (index < lyricList.size) {
                    lyricList[index].text = s.toString()
                    Logger.info("InputLyricActivity", "change $index->$s")
                    updateCounter()
                }
            }
        }
    }

    private val keyboardListener: SoftKeyboardStateHelper.SoftKeyboardStateListener =
        object : SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeight: Int) {
            }

            // Closing the keyboard hides the active row's counter and clear button and drops its
            // focus.
            override fun onSoftKeyboardClosed() {
                releaseViews()
            }
        }

    /**
     * The TextItems returned are the same ones read from the incoming intent, with their text
     * changed in place.
     */
    private fun submitResult() {
        hideKeyboard(this)
        val result = Intent()
        result.putParcelableArrayListExtra("CONTENT", lyricList as ArrayList<out Parcelable?>?)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Each part is null-checked, so calling this with no active row does nothing. Once the watcher
     * is removed, later text changes in that field, such as a rebind, no longer reach lyricList.
     */
    private fun releaseViews() {
        if (counterTv != null) {
            counterTv!!.setVisibility(View.GONE)
            counterTv!!.setText("")
            counterTv = null
        }

        if (clearBtn != null) {
            clearBtn!!.setVisibility(View.GONE)
            clearBtn = null
        }

        if (editText != null) {
            if (editText!!.isFocusable()) {
                editText!!.clearFocus()
            }
            editText!!.removeTextChangedListener(textWatcher)
            editText = null
        }
    }

    private fun onRandomClick() {
        // isEmpty stays true only when every entry's text is null or empty.
        var isEmpty = true
        for (bean in lyricList) {
            if (!bean.text.isNullOrEmpty()) {
                isEmpty = false
                break
            }
        }
        // The stored flag starts true and is set false on the first random click whether or not
        // the dialog shows, so the warning can appear at most once, on that first click.
        val showTip = SharedPrefUtils.getBoolean("sp_first_random_lyric", true)
        if (showTip) {
            SharedPrefUtils.put("sp_first_random_lyric", false)
        }

        // Warn once before random text overwrites what the user has typed
        if (!isEmpty && showTip) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.video_editor_template_random_text_tips)
                .setNegativeButton(R.string.video_editor_cancel, null)
                .setPositiveButton(
                    R.string.video_editor_confirm
                ) { dialog: DialogInterface?, which: Int -> fillRandomLineFromFile() }
                .show()
        } else {
            fillRandomLineFromFile()
        }
    }

    private fun fillRandomLineFromFile() {
        try {
            // The file name from the bean is resolved against resourcePath before reading.
            val randomFilePath =
                VideoEditOptions.getResAbsolutePath(resourcePath, inputBean.randomTextFromFile)
            val lineList = ArrayList<String>()
            try {
                // A null path throws here and is caught by the inner catch, leaving lineList
                // empty.
                val file = File(randomFilePath!!)
                if (file.isFile && file.exists()) {
                    val reader = InputStreamReader(FileInputStream(file))
                    val bufferedReader = BufferedReader(reader)
                    var index = 0
                    while (true) {
                        val line = bufferedReader.readLine()
                        if (line == null) {
                            reader.close()
                            bufferedReader.close()
                            break
                        }
                        // Blank lines are skipped; index always equals lineList.size, so
                        // add(index, …) appends.
                        if ("" != line) {
                            // Only the part before the first '+' is used
                            val parts = line.split(Regex("\\+")).toTypedArray()
                            lineList.add(index, parts[0])
                            index++
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val randomValue = Math.random()
            // Picks a line uniformly: with 5 lines and 0.73 the index is (0.73 * 5).toInt() = 3.
            // With no lines the lookup below throws, the outer catch logs it, and the fields are
            // left unchanged.
            val randomIndex = (randomValue * lineList.size).toInt()
            distributeText(lineList[randomIndex])
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(
                "InputLyricActivity",
                "resetBeanNameWithFile fail",
                e
            )
        }
    }


    /**
     * The counter shows typed length over the limit; 7 characters with autoWrapLength 20 gives
     * "7/20". Nothing changes unless the counter is visible.
     */
    private fun updateCounter() {
        if (counterTv != null && editText != null) {
            if (counterTv!!.getVisibility() == View.VISIBLE) {
                val count = editText!!.getText().length
                counterTv!!.setText(
                    String.format(Locale.US, "%d/%d", count, inputBean.autoWrapLength)
                )
            }
        }
    }

    // The back key is swallowed; leaving goes through the title bar buttons
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        } else {
            return super.dispatchKeyEvent(event)
        }
    }

    /**
     * Checks run in order: resource path, then content, then the bean. lyricList is already filled
     * when a missing bean or empty bean path finishes the activity.
     */
    private fun initData() {
        resourcePath = getIntent().getStringExtra("RESOURCE_PATH")
        if (resourcePath == null) {
            VeServices.getInstance().getToastService()
                .text("params error.")
            finish()
            return
        }

        val content =
            getIntent().getParcelableArrayListExtra<TextItem>("CONTENT")
        if (content == null) {
            VeServices.getInstance().getToastService()
                .text("params error.")
            finish()
            return
        }

        lyricList.addAll(content)

        // The bean arrives as a Serializable extra, and its path must be non-empty for the screen
        // to stay open.
        val bean = getIntent().getSerializableExtra("INPUT_BEAN") as InputBean?
        if (bean == null || bean.path.isNullOrEmpty()) {
            finish()
            return
        }

        inputBean = bean
        (findViewById<View?>(R.id.randomBtnContainer) as RelativeLayout).setVisibility(if ((inputBean.randomTextFromFile != null) && (inputBean.randomTextFromFile.length > 0)) View.VISIBLE else View.GONE)
    }

    private fun initViews() {
        findViewById<View>(R.id.randomBtn).setOnClickListener(View.OnClickListener({ v: View? ->
            onRandomClick()
        }))
        // rightBtn returns the edits with RESULT_OK, while leftBtn below cancels with no data.
        findViewById<View>(R.id.rightBtn).setOnClickListener(View.OnClickListener({ v: View? ->
            submitResult()
        }))
        findViewById<ImageView>(R.id.leftBtn).setOnClickListener(View.OnClickListener({ v: View? ->
            hideKeyboard(this)
            setResult(Activity.RESULT_CANCELED, null)
            finish()
        }))

        // The system bar helper created here is released in onDestroy.
        this.immersionBar = SystemBarHelper.with(this)
        this.immersionBar!!.navigationBarColor(android.R.color.white)
        this.immersionBar!!.statusBarDarkFont(true, 0.3f)
        this.immersionBar!!.fitsSystemWindows(true)
        this.immersionBar!!.keyboardEnable(true)
        this.immersionBar!!.init()

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        (findViewById<View?>(R.id.recyclerView) as RecyclerView).setAdapter(adapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is locked to portrait, except on API 26 exactly, where it is left
        // unspecified.
        requestedOrientation =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.material_input_lyric_activity)
        // initViews runs before initData, so the views exist when initData sets the random
        // button's visibility.
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both cleanups are null-checked, since either helper may never have been created.
        if (immersionBar != null) {
            immersionBar!!.destroy()
        }
        if (softKeyboardHelper != null) {
            softKeyboardHelper!!.removeSoftKeyboardStateListener(keyboardListener)
        }
    }

    /**
     * Leaving the foreground removes the keyboard listener, releases the active row and hides the
     * keyboard; onResume adds the listener again, so it is registered only while the activity is
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        if (softKeyboardHelper != null) {
            softKeyboardHelper!!.removeSoftKeyboardStateListener(keyboardListener)
        }
        releaseViews()
        hideKeyboard(this)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard helper is built once on rootView and reused across resumes.
        if (softKeyboardHelper == null) {
            softKeyboardHelper =
                SoftKeyboardStateHelper(findViewById<RelativeLayout?>(R.id.rootView))
        }
        softKeyboardHelper!!.addSoftKeyboardStateListener(keyboardListener)
    }

    // Splits the text over the lyric fields, breaking at a space or comma near autoWrapLength
    private fun distributeText(text: String) {
        // Every field is cleared first, so fields past the last chunk end up empty.
        for (b in lyricList) {
            b.text = ""
        }
        // Without a limit, or when the text fits, the whole text goes into the first field:
        // "hello" with a limit of 10 fills field 0 only.
        if (inputBean.autoWrapLength <= 0 || text.length <= inputBean.autoWrapLength) {
            if (lyricList.size > 0) {
                lyricList[0].text = text
            }
            adapter.notifyDataSetChanged()
            return
        }
        var sb: String = ""
        var index = 0
        var length = 0
        val fullLen = text.length
        for (i in 0..<fullLen) {
            val c = text.get(i)
            // A newline starts the break count again but is kept in the chunk text.
            if (c == '\n') {
                length = 0
            }
            // A chunk that already holds autoWrapLength characters is closed before c is added,
            // so no field gets more text than its length filter allows.
            if (sb.length >= inputBean.autoWrapLength) {
                // Chunks beyond the number of fields are dropped, while index keeps counting.
                if (lyricList.size > index) {
                    lyricList[index].text = sb
                }
                index++
                sb = ""
                length = 0
            }
            sb += c

            // length counts the characters already in the current chunk before c. With
            // autoWrapLength 10, a space or comma splits once length is 8 or more.
            // "aaaaaaaa bb" gives "aaaaaaaa " and "bb". The breaking character stays at the
            // end of its chunk.
            if ((c == ' ' || c == ',') && (abs(length - inputBean.autoWrapLength.toDouble()) < 3 || length > inputBean.autoWrapLength)) {
                if (lyricList.size > index) {
                    lyricList[index].text = sb
                }
                index++
                sb = ""
                length = 0
            }
            length++
        }
        // Any remainder after the loop becomes the last chunk, if a field is left for it.
        if (sb.length > 0 && lyricList.size > index) {
            lyricList[index].text = sb
        }
        // Every row is rebound so the fields show the new texts.
        adapter.notifyDataSetChanged()
    }
}
