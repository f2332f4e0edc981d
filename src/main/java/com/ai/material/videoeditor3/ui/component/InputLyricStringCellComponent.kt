/*
 * Shows a lyric input as a single cell: clicks on the root, value text, shadow and tips views all
 * call launchLyricPicker. The value text shows only the first lyric's text.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo

class InputLyricStringCellComponent(
    context: Context,
    container: ViewGroup
) : InputLyricStringComponent(context, container) {

    /**
     * These views are set in createView, so initViews and updateValueText must run after it.
     */
    private lateinit var rootView: View
    private lateinit var valueTv: TextView
    private lateinit var shadowView: View

    private lateinit var tipsView: View

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.video_editor_3_input_lyric_cell, container, false).also {
            rootView = it
            valueTv = it.findViewById(R.id.value_tv)
            shadowView = it.findViewById(R.id.shadow_view)
            tipsView = rootView.findViewById(R.id.tips_view)
        }
    }

    override fun initViews() {
        val clickListener = View.OnClickListener {
            launchLyricPicker()
        }
        rootView.setOnClickListener(clickListener)
        valueTv.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)
    }

    override fun updateValueText(lyricList: List<OfLrcInfo>?) {
        // A null list clears the text. Otherwise the first line of the given list
        // is shown.
        if (lyricList == null) {
            valueTv.text = ""
        } else {
            // An empty list gives no first element, so the text is cleared just as for null.
            val lyric = lyricList.firstOrNull()
            valueTv.text = lyric?.text ?: ""
        }
    }
}
