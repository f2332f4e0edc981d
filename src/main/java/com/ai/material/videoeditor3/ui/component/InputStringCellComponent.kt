/*
 * Shows a string input as a tappable cell. createView inflates the cell layout and keeps its
 * views; initViews then makes every one of those views call onValueClicked. The displayed text is
 * used when value is empty.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R

class InputStringCellComponent(
    context: Context,
    container: ViewGroup
) : InputStringComponent(context,container) {

    private lateinit var rootView: View
    private lateinit var valueTv: TextView
    private lateinit var shadowView:View
    private lateinit var tipsView:View


    override fun currentText(): String? {
        return if (value.isNullOrEmpty()) {
            valueTv.text.toString()
        } else {
            value
        }
    }

    override fun setValueText(value: String?) {
        valueTv.text = value
    }

    /**
     * The views are lateinit, so this throws unless createView has already run.
     */
    override fun initViews() {
        val onRootClick = View.OnClickListener {
            onValueClicked()
        }
        rootView.setOnClickListener(onRootClick)
        valueTv.setOnClickListener(onRootClick)
        shadowView.setOnClickListener(onRootClick)
        tipsView.setOnClickListener(onRootClick)
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {

        rootView = inflater.inflate(R.layout.video_editor_3_input_string_cell,container,false)

        valueTv = rootView.findViewById(R.id.value_tv)

        shadowView = rootView.findViewById(R.id.shadow_view)

        tipsView = rootView.findViewById(R.id.tips_view)

        return rootView
    }
}
