/*
 * Wires the mask tool buttons to a SegmentToolListener: segmenting again, undo and redo are
 * forwarded directly, the brush and eraser buttons switch the mode and tell the listener to enable
 * or disable mask mode, and the slider sets the brush width. As a GestureImageView ICallback it
 * enables the undo and redo buttons as reported. The listener has to be set before the view is
 * created, or the first mode is not forwarded to it.
 */
package com.dralavo.davinci.editor.segment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.GestureImageView

/**
 * The mask tools under the photo: segment the head again, paint or erase the mask, the brush
 * width, undo and redo (enabled as the mask editor reports).
 */
class SegmentToolFragment : Fragment(), GestureImageView.ICallback {

    interface SegmentToolListener {
        fun startSegmentation()
        fun enableMaskMode()
        fun disableMaskMode()
        fun redo()
        fun undo()
        fun setMaskPaintWidth(maskPaintWidth: Int)
    }

    private var listener: SegmentToolListener? = null
    /**
     * Kept in the fragment instance, so onViewCreated reapplies the last mode when the view is
     * created again.
     */
    private var maskModeType = 1

    fun setToolListener(listener: SegmentToolListener?) {
        this.listener = listener
    }

    /** 1 while the brush paints the mask, 0 while it erases. */
    fun getMaskModeType(): Int = maskModeType

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.de_fragment_segment_tool, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.headSegmentBtn).setOnClickListener { listener?.startSegmentation() }
        view.findViewById<View>(R.id.brushBtn).setOnClickListener { setMode(1) }
        view.findViewById<View>(R.id.eraserBtn).setOnClickListener { setMode(0) }
        view.findViewById<View>(R.id.toolUndoBtn).setOnClickListener { listener?.undo() }
        view.findViewById<View>(R.id.toolRedoBtn).setOnClickListener { listener?.redo() }
        view.findViewById<SeekBar>(R.id.brushWidthSb).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Width is progress plus 5, so the slider at 0 still gives 5 and at 30 gives 35.
                listener?.setMaskPaintWidth(progress + 5)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        setMode(maskModeType)
        // Both buttons start disabled until the mask editor reports a history.
        onUndoRedoChanged(false, false)
    }

    private fun setMode(type: Int) {
        maskModeType = type
        // Any type other than 1 disables mask mode; with no view the button states are skipped.
        if (type == 1) listener?.enableMaskMode() else listener?.disableMaskMode()
        view?.findViewById<View>(R.id.brushBtn)?.isSelected = type == 1
        view?.findViewById<View>(R.id.eraserBtn)?.isSelected = type == 0
    }

    override fun onUndoRedoChanged(canUndo: Boolean, canRedo: Boolean) {
        view?.findViewById<View>(R.id.toolUndoBtn)?.isEnabled = canUndo
        view?.findViewById<View>(R.id.toolRedoBtn)?.isEnabled = canRedo
    }
}
