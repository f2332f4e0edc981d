/*
 * Saves the lyric lines held by an InputLyricStringComponent as JSON over the template's file at
 * the input bean's path, then registers that file as modified in place. A null or empty list
 * leaves the file untouched. Serialization and write errors are reported and logged but do not
 * fail the task. proceed is called in every branch.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.utils.JsonUtil
import java.io.File
import logging.errorWithThrowable

class InputLyricStringHandler(val context: Context, val inputResourcePath: String) :
    InputComponentTask<InputLyricStringComponent>() {

    override fun handle(
        inputComponent: InputLyricStringComponent,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean
        val data = inputComponent.getLyricList()
        if (!data.isNullOrEmpty()) {
            try {
                val resAbsolutePath = VideoEditOptions.getResAbsolutePath(
                    inputResourcePath,
                    inputBean.path
                )!!
                // writeText replaces the whole file content with the new JSON, encoded as UTF-8.
                val jsonFile = File(resAbsolutePath)
                val jsonString = JsonUtil.toJson(data)
                jsonFile.writeText(jsonString)
                modificationCollector.addModificationByPath(
                    resAbsolutePath,
                    resAbsolutePath
                )
            } catch (e: Exception) {
                AppServices.getInstance().getErrorReporter().report(e)
                errorWithThrowable(
                    TAG,
                    "handleBySelf save json fail",
                    e
                )
            }
            proceed()
        } else {
            proceed()
        }
    }


    companion object {
        private const val TAG = "InputLyricStringHandler"
    }
}
