/*
 * Builds a ycloud VideoExporter from an ExportVideoConfig, adds every effect of the filter group
 * to its filter chain at strength 1, sets the frame rate and quality, and starts it. The
 * exporter's listener reposts each event onto the main looper so the callback runs there. The
 * handler keeps at most one exporter: startExport first cancels any running one, and cancel stops,
 * releases and forgets it.
 */
package com.dralavo.templatemaker.export

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ycloud.api.process.ExportListener
import com.ycloud.api.process.VideoExporter
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper

/** Exports the maker's video: the background video with the effects of the filter group, through the ycloud exporter. */
class ExportVideoHandler(private val context: Context?) {
    private var exporter: VideoExporter? = null
    private val main = Handler(Looper.getMainLooper())

    fun startExport(filterGroup: PlayerFilterSessionWrapper?, config: ExportVideoConfig, callback: ExportVideoCallback<String>) {
        cancel()
        val output = config.outputPath
        // A missing context or output path fails at once with code -1, on the caller's thread, and
        // no exporter is made.
        if (context == null || output == null) return callback.onFailure(-1, "no context or output path")
        exporter = VideoExporter(context, config.mediaConfig?.videoPath, output, config).apply {
            filterGroup?.filterIds?.forEach { filterChain.addEffect(filterGroup.getFilter(it), 1f) }
            setFrameRate(config.videoFps)
            setQuality(config.quality.toFloat())
            setListener(object : ExportListener {
                override fun onEnd() { main.post { callback.onSuccess(output) } }
                override fun onError(errorType: Int, msg: String?) { main.post { callback.onFailure(errorType, msg) } }
                override fun onProgress(progress: Float) { main.post { callback.onProgress(progress) } }
                override fun onExtraInfo(infoType: Int, msg: String?) {}
            })
            start()
        }
    }

    fun cancel() {
        exporter?.apply { stop(); release() }
        exporter = null
    }
}
