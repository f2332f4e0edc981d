/*
 * Turns the chosen media of an InputVideoExComponent into a Modification for the collector, then
 * continues the task chain. With no media, it calls proceed and adds nothing. If the source file
 * is missing or unreadable, it reports onFailure, sends the error to the error reporter and stops
 * the chain without calling proceed. A video keeps its recorded trim window. An image gets a
 * window from 0 to the bean's maxLength.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import java.io.File

class InputVideoTask(private val context: Context, private val inputResourcePath: String) :
    InputComponentTask<InputVideoExComponent>() {

    private fun resolvePath(assetPath: String?): String? {
        // Resolves the bean's relative path against inputResourcePath.
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, assetPath)
    }

    override fun execute(
        inputComponent: InputVideoExComponent,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean
        val data = inputComponent.currentVideoData()
        if (data == null) {
            proceed()
            return
        }

        // The target is the template resource the user's file replaces; the source is the user's
        // cropped file.
        val targetPath = resolvePath(inputBean.path)!!
        val targetPathFile = File(targetPath)

        val srcFile = File(data.filepath)

        if (!srcFile.exists() || !srcFile.canRead()) {
            val errorMsg = context.getString(R.string.video_editor_file_error)
            val e =
                VideoEditException(errorMsg, "file is not exist or can not read.")
            listener.onFailure(inputComponent, e, null)
            AppServices.getInstance().errorReporter().report(e)
            return
        }

        // The two branches differ only in the trim window; size and clip rect come from the result
        // in both.
        if (data.isVideo) {
            val modification = Modification(
                targetPathFile.absolutePath,
                srcFile.absolutePath
            )
            modification.trimStartTimeMs = data.startTimeMs
            modification.trimEndTimeMs = data.endTimeMs
            modification.srcWidth = data.srcWidth
            modification.srcHeight = data.srcHeight
            modification.outputWidth = data.outputWidth
            modification.outputHeight = data.outputHeight
            val rect = data.clipRect?.toRect()
            modification.rect = rect
            modificationCollector.addModification(modification)
        } else {
            val modification = Modification(
                targetPathFile.absolutePath,
                srcFile.absolutePath
            )
            // For an image the window spans the whole slot, e.g. maxLength 5000 gives 0 to 5000.
            modification.trimStartTimeMs = 0
            modification.trimEndTimeMs = inputBean.maxLength.toLong()
            modification.srcWidth = data.srcWidth
            modification.srcHeight = data.srcHeight
            modification.outputWidth = data.outputWidth
            modification.outputHeight = data.outputHeight
            val rect = data.clipRect?.toRect()
            modification.rect = rect
            modificationCollector.addModification(modification)
        }
        // Called only after the modification is added, so later tasks and onSuccess see it in the
        // collector.
        proceed()
    }

}
