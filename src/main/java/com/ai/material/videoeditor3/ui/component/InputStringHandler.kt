package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import java.io.File

/**
 * Writes the text of a string input over its template file (the input's path) and records the
 * change; an input with no path has nothing to write.
 */
class InputStringHandler(val context: Context, val inputResourcePath: String) :
    InputComponentTask<InputStringComponent>() {

    override fun execute(inputComponent: InputStringComponent, listener: ComponentTaskListener, modificationCollector: ModificationCollector) {
        val path = VideoEditOptions.getResAbsolutePath(inputResourcePath, inputComponent.inputBean.path)
        if (path != null) {
            try {
                File(path).writeText(inputComponent.currentText() ?: "")
                modificationCollector.addModificationByPath(path, path)
            } catch (e: Exception) {
                listener.onFailure(inputComponent, VideoEditException(e.message, e), null)
                return
            }
        }
        proceed()
    }
}
