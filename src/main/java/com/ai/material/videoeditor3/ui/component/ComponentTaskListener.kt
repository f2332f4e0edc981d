/*
 * Defines the callbacks an input component task reports through: isCanceled lets it check for
 * cancellation, onStart, onProgress and onCancel report its course, and it ends with onFailure or
 * onSuccess.
 */
package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException

interface ComponentTaskListener {
    fun isCanceled(): Boolean
    fun onStart()
    fun onProgress(progress: Int)
    fun onCancel()
    fun onFailure(
        component: BaseInputComponent<*>,
        exception: VideoEditException,
        processResult: ProcessResult?
    )

    fun onSuccess(
        component: BaseInputComponent<*>,
        task: InputComponentTask<*>,
        modificationCollector: ModificationCollector
    )
}
