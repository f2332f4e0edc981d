package com.bi.musicstore.music.ui.widget

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Base of the store's dialogs: showing after the state is saved does not throw. */
open class BaseDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } else {
            super.show(manager, tag)
        }
    }
}
