package com.ai.material.videoeditor3.ui

import android.content.Context
import androidx.fragment.app.Fragment
import com.yy.bi.videoeditor.interfaces.AppServices

/** Base of the editor's fragments: the app context and the editor's toast. */
open class VEBaseFragment : Fragment() {

    val appContext: Context get() = requireContext().applicationContext

    fun showToast(text: String?) {
        if (!text.isNullOrEmpty()) AppServices.getInstance().toast().text(text)
    }
}
