/*
 * A text-editing panel for adding or editing a piece of text and choosing its colors. Text is
 * typed in DeTextInputActivity, which is started with REQUEST_TEXT_INPUT. Its result comes back in
 * onActivityResult, where addingNewText decides whether the host hears onTextAdded or
 * onTextChanged. Color changes from the child TextColorFragment are forwarded to the same host, a
 * TextEditCallback found in onAttach.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView

class TextMainFragment : DeBaseFragment(), TextColorFragment.OnTextColorChangeListener {

    /**
     * Resolved once, on first access. The cast throws if no child fragment has this id, so this
     * must not be read before the layout is inflated.
     */
    val textColorFragment: TextColorFragment by lazy {
        childFragmentManager.findFragmentById(R.id.textColorFragment) as TextColorFragment
    }

    private var listener: TextEditCallback? = null
    /**
     * True only when the add button started the input and false when openTextInput did.
     * onActivityResult reads it to pick the callback.
     */
    private var addingNewText = false

    companion object Factory {
        /**
         * Lets onActivityResult tell this fragment's text input result apart from other requests.
         */
        private const val REQUEST_TEXT_INPUT = 4712

        @JvmStatic
        fun create(): TextMainFragment {
            return TextMainFragment()
        }
    }


    override fun onTextColorChanged(color: Int) {
        listener?.onTextColorChanged(color)
    }

    /**
     * Updates only the child fragment's display; the host listener is not notified.
     */
    fun applyText(text: String?, textColor: Int, bgColor: Int) {
        textColorFragment.applyTextState(text, textColor, bgColor)
    }

    fun openTextInput(text: String?) {
        addingNewText = false
        DeTextInputActivity.start(this, text, -1, REQUEST_TEXT_INPUT)
    }

    fun showAddTextLayout() {
        val addTextLayout = requireView().findViewById<FrameLayout>(R.id.addTextLayout)
        addTextLayout.visibility = View.VISIBLE
    }

    fun hideAddTextLayout() {
        val addTextLayout = requireView().findViewById<FrameLayout>(R.id.addTextLayout)
        addTextLayout.visibility = View.GONE
    }

    /**
     * Reports the new content, then redraws it with the colors selected in both picker views.
     * requireView throws if there is no view.
     */
    override fun onTextInput(content: String) {
        listener?.onTextChanged(content)
        textColorFragment.applyTextState(
            content,
            requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).selectedColor,
            requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).selectedColor
        )
    }

    override fun onBgColorChanged(color: Int) {
        listener?.onBgColorChanged(color)
    }


    fun initListeners() {
        requireView().findViewById<MaterialButton>(R.id.btnAddText)
            .setOnClickListener {
                addingNewText = true
                DeTextInputActivity.start(this, "", -1, REQUEST_TEXT_INPUT)
            }
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and canceled results are ignored, and so is a result with no
        // content.
        if (requestCode == REQUEST_TEXT_INPUT && resultCode == Activity.RESULT_OK) {
            val text = DeTextInputActivity.getInputContent(data) ?: return

            // Call the listener
            if (addingNewText) {
                // New text is reported black on white, and the color fragment is set to the same.
                listener?.onTextAdded(text, Color.BLACK, Color.WHITE)
                textColorFragment.applyTextState(text, Color.BLACK, Color.WHITE)
                // Returning here keeps the picker colors below from overwriting the black on white
                // just applied.
                return
            } else {
                // Example: editing with red selected for text and blue for background reports
                // onTextChanged(text), then shows the text as red on blue below.
                listener?.onTextChanged(text)
            }

            // Modify the text state
            textColorFragment.applyTextState(
                text,
                requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).selectedColor,
                requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).selectedColor
            )
        }
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the callback takes precedence over the activity. If
        // neither does, attaching fails with a RuntimeException.
        listener =
            if (parentFragment is TextEditCallback) {
                parentFragment as TextEditCallback
            } else if (context is TextEditCallback) {
                context
            } else {
                throw RuntimeException(
                    "$parentFragment or $context must implementation ${TextEditCallback::class.java.name}"
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_text_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks arriving after detach are dropped by the safe calls instead of
        // reaching the old host.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The add button can only be found once the view is inflated, so the listeners are set up
        // here.
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface TextEditCallback {

        fun onTextChanged(text: String)

        fun onTextAdded(text: String, textColor: Int, bgColor: Int)

        fun onTextColorChanged(color: Int)

        fun onBgColorChanged(color: Int)
    }
}
