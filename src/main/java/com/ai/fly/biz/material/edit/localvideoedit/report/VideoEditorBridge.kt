/*
 * Implements the video editor's IProEditorProvider by delegating to the pro material module: it
 * supplies MaterialMakeProgressDialog as the progress dialog, converts VideoEditOptions to
 * ProVideoOptions before launching the pro editor for a result, and unpacks the returned intent
 * through ProVideoEditorAPI.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ai.material.pro.ProVideoEditorAPI
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.toProVideoOptions
import com.ai.material.pro.ui.MaterialMakeProgressDialog
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.IProEditorProvider
import com.yy.bi.videoeditor.interfaces.IProgressDialog

class VideoEditorBridge : IProEditorProvider {

    override fun createProgressDialog(activity: Activity): IProgressDialog {
        return MaterialMakeProgressDialog(activity)
    }

    override fun startProEditorForResult(
        fragment: Fragment,
        videoOptions: VideoEditOptions,
        userInputData: Bundle,
        requestCode: Int
    ) {
        ProVideoEditorAPI.startActivityForResult(
            fragment,
            toProOptions(videoOptions),
            userInputData,
            requestCode
        )
    }

    /**
     * Pass the resultCode and intent from the matching result callback; what comes back for a
     * cancelled result or a null intent is decided by ProVideoEditorAPI.
     */
    override fun parseUserInputData(resultCode: Int, intent: Intent?): Bundle? {
        return ProVideoEditorAPI.parseUserInputData(resultCode, intent)
    }

    fun toProOptions(options: VideoEditOptions): ProVideoOptions {
        return options.toProVideoOptions()
    }
}
