/*
 * Handles FfmpegHelper events for EffectRecordModel.exportGif, always switching to the main
 * thread. On error or end it releases the helper. On end it also puts the GIF path in place of the
 * current view's video path before calling back.
 */
package com.yy.bi.videoeditor.record

import com.dralavo.commonutil.thread.ThreadUtil
import com.ycloud.api.process.MediaListener
import com.yy.bi.videoeditor.util.FfmpegHelper

internal class ExportMediaListener(
    private val ffMpegHelper: FfmpegHelper,
    private val callback: RecordCallback?,
    private val model: EffectRecordModel,
    private val gifPath: String
) : MediaListener {
    override fun onExtraInfo(code: Int, errMsg: String) {

    }

    override fun onProgress(progress: Float) {

    }

    override fun onError(code: Int, msg: String) {
        ThreadUtil.runOnMainThread {
            ffMpegHelper.release()
            callback?.onError(code, msg)
        }
    }

    override fun onEnd() {
        ThreadUtil.runOnMainThread {
            ffMpegHelper.release()
            model.videoPaths.value?.let {
                if (it.isNotEmpty()) {
                    it[model.index] = gifPath
                    // Re-setting the list notifies observers of the replaced entry.
                    model.videoPaths.value = model.videoPaths.value
                }
            }
            callback?.onSuccess()
        }
    }
}
