/*
 * Shows a lyric input as a title plus a value field that displays the text of the first lyric
 * entry. The lyric list is read lazily from a JSON file at the input bean's path and cached in
 * lyricList, a field marked with @Save. Tapping the title or the value opens InputLyricActivity
 * with the cached list. The activity's result comes back through onActivityResult under the
 * sequenceNumber request code. An accepted result replaces the cache, refreshes the text and
 * dispatches an input change event. The title and hint are set only if createView has already run,
 * because both views are reached through safe calls.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import annotations.Exposed
import com.ai.material.videoeditor3.R
import com.google.gson.reflect.TypeToken
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import com.yy.bi.videoeditor.utils.SegmentClass
import logging.Logger
import saveme.Save
import java.io.File

/**
 * 字符串类型
 *
 * @param context 上下问
 * @param container 根容器
 */
open class InputLyricStringComponent(
    context: Context,
    container: ViewGroup,
) : BaseInputComponent<String>(context, container) {
    private var titleView: TextView? = null

    private var valueView: TextView? = null

    private var rootView: View? = null

    @Save
    @field:Exposed
    private var lyricList: List<OfLrcInfo>? = null

    override fun onInitialize() {
        updateValueText(lyricList)
    }

    /**
     * Returns the cached list when present. Otherwise it parses the file and stores the result.
     * Any exception, including a null path hitting the !!, is logged and leaves the cache null, so
     * a later call tries the file again.
     */
    private fun loadLyricList(): List<OfLrcInfo>? {
        var lyricList = this.lyricList
        if (lyricList != null) return lyricList
        try {
            val data = resolveAbsolutePath(inputBean.path)!!
            this.lyricList = SegmentClass.fromJson(File(data).readText(), object : TypeToken<List<OfLrcInfo>>() {}.type)
        } catch (e: Exception) {
            Logger.e("InputLyricStringCompone", "getLyricList failed.", e)
        }
        return this.lyricList
    }

    /**
     * Returns only the cached list without loading it, so it is null until loadLyricList has
     * succeeded or a result has been picked.
     */
    open fun getLyricList(): List<OfLrcInfo>? {
        return lyricList
    }

    fun launchLyricPicker() {
        // When the lyrics cannot be loaded, no picker is opened and the tap does nothing.
        val lyricList = loadLyricList() ?: return
        InputLyricActivity.startForResult(
            fragment,
            this.inputBean,
            lyricList,
            this.sequenceNumber,
            this.extraKey,
            this.extraValue,
            this.inputResourcePath
        )
    }

    private fun onLyricsPicked(sync: List<OfLrcInfo>?) {
        // The text is updated before the null check. A null result clears the displayed text but
        // keeps the old cached list and sends no change event.
        updateValueText(sync)
        if (sync == null) return
        lyricList = sync
        dispatchInputChangeEvent()
    }

    open fun updateValueText(lrcInfo: List<OfLrcInfo>?) {
        if (lrcInfo == null) {
            valueView?.text = ""
            return
        }
        // For a list whose first entry has the text "Hello", the field shows "Hello". An empty
        // list or a null text shows an empty string.
        valueView?.text = lrcInfo.firstOrNull()?.text ?: ""
    }

    override fun onInputBeanSet(bean: InputBean) {
        titleView?.text = bean.title
        valueView?.hint = bean.tips
        // Fills the cache first so that onInitialize, through updateValueText, can show the first
        // lyric for this bean.
        loadLyricList()
        onInitialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Both request codes are consumed here, only the lyric picker's result is applied
        if (requestCode != sequenceNumber && requestCode != this.requestCode) return false
        if (requestCode == sequenceNumber) {
            // A cancelled or failed pick still returns true below but leaves the lyrics unchanged.
            if (resultCode == Activity.RESULT_OK) onLyricsPicked(InputLyricActivity.getResultLyrics(data))
        }
        return true
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.video_editor_3_input_lyric, container, false)
        titleView = root.findViewById(R.id.title_tv)
        valueView = root.findViewById(R.id.value_et)
        this.rootView = root
        return root
    }

    override fun initViews() {
        valueView?.setOnClickListener {
            launchLyricPicker()
        }
        titleView?.setOnClickListener {
            launchLyricPicker()
        }
    }

    /**
     * Reports true without changing any view.
     */
    override fun handleEnabledChange(enabled: Boolean) = true
}
