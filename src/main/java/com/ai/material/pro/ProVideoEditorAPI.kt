package com.ai.material.pro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ai.material.pro.ui.ProVideoEditActivity
import com.yy.bi.videoeditor.bean.VideoEditOptions

/** The pro editor's entry: opens it for a template with the user's inputs, and reads the inputs it gives back. */
object ProVideoEditorAPI {
    const val EXTRA_OPTIONS = "pro_video_options"
    const val EXTRA_USER_INPUT = "pro_user_input_data"

    @JvmStatic
    fun startActivityForResult(fragment: Fragment, options: ProVideoOptions, userInputData: Bundle, requestCode: Int) {
        val intent = Intent(fragment.requireContext(), ProVideoEditActivity::class.java)
            .putExtra(EXTRA_OPTIONS, options)
            .putExtra(EXTRA_USER_INPUT, userInputData)
        fragment.startActivityForResult(intent, requestCode)
    }

    /** The user's inputs as the pro editor left them; null when it was left without a result. */
    @JvmStatic
    fun parseUserInputData(resultCode: Int, intent: Intent?): Bundle? =
        if (resultCode == Activity.RESULT_OK) intent?.getBundleExtra(EXTRA_USER_INPUT) else null
}

/** The template editor's options as the pro editor's: the template is the pattern that the pro edit is based on. */
fun VideoEditOptions.toProVideoOptions(): ProVideoOptions = ProVideoOptions().also {
    it.materialId = materialId ?: ""
    it.materialName = materialName ?: ""
    it.patternId = materialId
    it.inputResourcePath = inputResourcePath
    it.videoInputBean = videoInputBean
    it.videoOutputBean = videoOutputBean
    it.inputBeanList = inputBeanList
    it.isUseSoftwareEncoder = isUseSoftwareEncoder
}
