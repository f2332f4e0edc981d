package com.yy.bi.videoeditor.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.yy.bi.videoeditor.bean.VideoEditOptions

/** The pro editor as the template editor opens it: with the options and the inputs' state, for a result. */
interface IProEditorProvider {
    fun createProgressDialog(activity: Activity): IProgressDialog

    fun startProEditorForResult(fragment: Fragment, videoOptions: VideoEditOptions, userInputData: Bundle, requestCode: Int)

    /** The inputs' state that the pro editor gives back; null when it gives none. */
    fun parseUserInputData(resultCode: Int, intent: Intent?): Bundle?
}
