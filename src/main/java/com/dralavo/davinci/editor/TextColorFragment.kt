/*
 * Edits a text overlay's text color, background color and content, and forwards each change to a
 * parent fragment or activity that implements OnTextColorChangeListener. Two DeColorPickerView
 * rows each get their own color list and report selections to the listener. Tapping the content
 * field opens DeTextInputActivity with the current text, and the edited text returns through
 * onActivityResult. applyTextState pushes existing state back into the views and needs the view to
 * exist.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView

public class TextColorFragment : Fragment() {

    private var listener: OnTextColorChangeListener? = null

    public interface OnTextColorChangeListener {
        public fun onTextColorChanged(color: Int)
        public fun onBgColorChanged(color: Int)
        public fun onTextInput(text: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.de_fragment_text_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both pickers get the same layout type before their color lists are set.
        view.findViewById<DeColorPickerView>(R.id.textColorPickerView).setLayoutType(1, 0)
        view.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setLayoutType(1, 0)

        view.findViewById<DeColorPickerView>(R.id.textColorPickerView).setColorList(DeColorPickerView.TEXT_COLOR_ARR)
        view.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setColorList(DeColorPickerView.BG_COLOR_ARR)
        // Text color and background color go to separate callbacks, so the host can tell which
        // picker changed.
        view.findViewById<DeColorPickerView>(R.id.textColorPickerView).setOnColorSelectedListener(object : DeColorPickerView.OnColorSelectedListener {
            override fun onColorSelected(view: DeColorPickerView, color: Int) {
                listener?.onTextColorChanged(color)
            }
        })
        view.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setOnColorSelectedListener(object : DeColorPickerView.OnColorSelectedListener {
            override fun onColorSelected(view: DeColorPickerView, color: Int) {
                listener?.onBgColorChanged(color)
            }
        })

        view.findViewById<EditText>(R.id.etContent).setOnClickListener {
            // The field's current text is passed along, so editing starts from what is shown.
            DeTextInputActivity.Launcher.start(this, view.findViewById<EditText>(R.id.etContent).text.toString(), -1, REQUEST_CODE_TEXT_INPUT)
        }
    }

    /**
     * Uses requireView, so a call before onViewCreated or after onDestroyView throws
     * IllegalStateException. It is the only way the content field receives text.
     */
    fun applyTextState(text: String?, textColor: Int, textBgColor: Int) {
        requireView().findViewById<EditText>(R.id.etContent).setText(text)
        requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).setSelectedColor(textColor)
        requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).setSelectedColor(textBgColor)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results for other requests are ignored.
        if (requestCode == REQUEST_CODE_TEXT_INPUT && resultCode == Activity.RESULT_OK) {
            val text = DeTextInputActivity.Launcher.getInputContent(data)
            // A null text sends nothing. The field itself is not updated here, and the text goes
            // only to the listener.
            text?.let { listener?.onTextInput(text) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The parent fragment is checked before the activity context. If neither implements the
        // interface, attaching fails with RuntimeException.
        listener = when {
            parentFragment is OnTextColorChangeListener -> parentFragment
            context is OnTextColorChangeListener -> context
            else -> throw RuntimeException(
                    "$parentFragment or $context must implementation ${OnTextColorChangeListener::class.java.name}"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that color or text events after detach reach no host.
        this.listener = null
    }

    public companion object {
        /**
         * Matched in onActivityResult to pick out the text input activity's result.
         */
        private const val REQUEST_CODE_TEXT_INPUT = 6868
    }
}
