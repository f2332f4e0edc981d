/*
 * A dropdown input row that shows a title and the current choice, and lets the user pick another
 * entry from the bean's dropdown list in a single-choice dialog. createView binds the views and
 * initViews wires the clicks. onInitialize, which onInputBeanSet also calls, fills in the title
 * and either the selection or the tips text. A pick from the dialog updates selectedItem and the
 * value text, then calls dispatchInputChangeEvent. The views are nullable and only set by
 * createView, so the null-safe calls do nothing until it has run.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeSingleChoiceDialog
import annotations.Exposed
import logging.Logger
import java.util.Arrays
import saveme.Save

class InputEffectComponent(context: Context, container: ViewGroup)
    : BaseInputComponent<InputBean.Dropdown>(context, container) {

    @JvmField
    var titleView: TextView? = null
    @JvmField
    var valueView: TextView? = null
    @JvmField
    var dropDownButton: ImageButton? = null
    @JvmField
    @Exposed
    @Save
    var selectedItem: InputBean.Dropdown? = null

    override fun onInitialize() {
        inputBean.run {
            titleView?.text = title
            // An existing selection is kept, and only a null one falls back to the first entry:
            // with a dropdown of [A, B] and nothing selected, A is chosen and shown.
            if (selectedItem == null && dropdown?.isNotEmpty() == true) {
                selectedItem = dropdown[0]
            }
            if (selectedItem != null) {
                valueView?.text = selectedItem?.name
            } else {
                // Reached only when there is no selection and the dropdown list is null or empty.
                valueView?.text = tips
            }
        }
    }

    fun getValue(): InputBean.Dropdown? {
        return selectedItem
    }

    override fun handleEnabledChange(enabled: Boolean): Boolean {
        // 置灰不生效
        return true
    }

    override fun onInputBeanSet(bean: InputBean) {
        // selectedItem is not cleared here, so a choice made under an earlier bean is kept even if
        // the new list lacks it.
        onInitialize()
    }

    override fun initViews() {
        // The value text and the arrow button share this listener, so tapping either one opens the
        // same dialog.
        val onClickListener = View.OnClickListener {
            showDropdownDialog()
        }
        valueView?.setOnClickListener(onClickListener)
        dropDownButton?.setOnClickListener(onClickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view =
            inflater.inflate(R.layout.video_editor_3_input_effect, container, false)
        titleView = view.findViewById(R.id.title_tv)
        valueView = view.findViewById(R.id.value_tv)
        dropDownButton = view.findViewById(R.id.drop_down_ib)

        return view
    }

    fun showDropdownDialog() {
        val inputBean = inputBean
        val dropdown = inputBean.dropdown
        if (dropdown == null || dropdown.isEmpty()) {
            return
        }

        // The dialog is not built when the host activity is gone or closing.
        val activity = fragment.activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }

        try {
            // Entries are matched by name, and the last match wins; with names [A, B] and B
            // selected, checkedItem becomes 1. It stays -1 when nothing matches.
            var currentSelectName = if (selectedItem == null) "" else selectedItem?.name
            var checkedItem = -1
            val itemNames = Array<String?>(inputBean.dropdown.size) {index ->
                var item = inputBean.dropdown[index]
                if(currentSelectName == item.name) {
                    checkedItem = index
                }
                item.name
            }

            val singleChoiceDialog = VeSingleChoiceDialog(activity)
            singleChoiceDialog.setItems(Arrays.asList(*itemNames), checkedItem)
            singleChoiceDialog.setOnItemChoiceListener { dialog, which, text ->
                if (which in 0 until inputBean.dropdown.count()) {
                    selectedItem = inputBean.dropdown[which]
                    valueView?.text = selectedItem?.name
                    dispatchInputChangeEvent()
                }
                dialog.dismiss()
            }
            singleChoiceDialog.show()
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is logged and not rethrown.
            Logger.errorWithThrowable(
                "InputEffectComponent",
                "showSingleChoiceDialog() failed.",
                e
            )
        }
    }

    companion object

}
