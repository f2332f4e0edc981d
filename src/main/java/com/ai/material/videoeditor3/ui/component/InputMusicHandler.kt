/*
 * Replaces a template's music with the audio the user chose. handle first rewrites the template's
 * lyric file. It then copies the chosen audio over the template's audio file and registers it with
 * a trim window. Last, when the template asks for auto segmenting and user music is present, it
 * runs AudioAnalyzer and writes the segment times as JSON. A failed copy or a failed analysis ends
 * the chain through listener.onFailure, while lyric errors are only logged. In the auto-segment
 * case proceed is called from the analyzer callback, so the next task waits for the analysis to
 * finish.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.audioanalyzer.AudioAnalyzer
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import logging.errorWithThrowable
import logging.warn
import lyric.LyricUtils.oflrcWithLyric
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InputMusicHandler(val context: Context, val inputResourcePath: String) :
    InputComponentTask<InputMusicComponent>() {
    private fun resolveResPath(relativePath: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    }

    override fun handle(
        inputComponent: InputMusicComponent,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        // 1.1 复制音频文件
        val inputBean = inputComponent.inputBean
        val inputPath = inputComponent.musicWtpPath
        val lyricPath = inputComponent.lyricPath
        // With no chosen audio path, the template's music stays as it is and no files are touched.
        if (inputPath == null) {
            // 如果输入的资源文件为空，跳过处理
            proceed()
            return
        }
        warn(TAG, "inputPath=$inputPath")
        // Lyrics are handled before the copy, so their modification is registered even if the
        // audio copy then fails.
        handleLyric(modificationCollector, inputComponent, lyricPath, inputBean)
        try {
            // The template's own audio file is both the copy target and the registered path, so it
            // is modified in place.
            val sourceFile = File(resolveResPath(inputBean.path)!!)

            copyMusicFile(sourceFile, inputPath)

            modificationCollector.addModification(
                Modification(
                    sourceFile.absolutePath,
                    sourceFile.absolutePath
                ).apply {
                    // The trim window runs from 0 to the template's maxLength; for example,
                    // maxLength 15000 gives trimEndTimeMs 15000.
                    trimStartTimeMs = 0
                    trimEndTimeMs = inputBean.maxLength.toLong()
                }
            )
        } catch (e: VideoEditException) {
            AppServices.getInstance().getErrorReporter().report(e)
            // The exception already carries a localized message with a (1), (2) or (3) suffix from
            // copyMusicFile.
            listener.onFailure(
                inputComponent,
                e,
                null
            )
            return
        }

        // 检测音乐重点; the default music keeps the template's own (restored) segments
        if (inputBean.autoSegmenting && inputComponent.hasMusic()) {
            handleAutoSegment(modificationCollector, inputBean, inputComponent, listener)
        } else {
            proceed()
        }

    }

    /**
     * Wraps every copy error in a VideoEditException. FileNotFoundException is caught before its
     * superclass IOException so that it gets suffix (1).
     */
    private fun copyMusicFile(targetFile: File, inputFilePath: String) {
        try {
            // overwrite = true lets the copy replace the template's existing audio file.
            File(inputFilePath).copyTo(targetFile, overwrite = true)
        } catch (e: FileNotFoundException) {
            throw VideoEditException(
                context.getString(R.string.video_editor_copy_music_error) + "(1)", e
            )
        } catch (e: IOException) {
            throw VideoEditException(
                context.getString(R.string.video_editor_copy_music_error) + "(2)", e
            )
        } catch (e: Exception) {
            throw VideoEditException(
                context.getString(R.string.video_editor_copy_music_error) + "(3)", e
            )
        }
    }

    private fun handleLyric(
        modificationCollector: ModificationCollector,
        inputComponent: InputMusicComponent,
        lyricPath: String,
        inputBean: InputBean
    ) {
        // With an empty lyricPath, an existing template lyric file is cleared to an empty JSON
        // array when user music is chosen; with the default music its content stays. It is
        // registered in both cases.
        if (lyricPath.isEmpty()) {
            val outLyricFile = File(inputBean.getMusicLyric(inputResourcePath))
            if (outLyricFile.exists()) {
                try {
                    if (inputComponent.hasMusic()) {
                        outLyricFile.writeText("[]")
                    }

                    modificationCollector.addModificationByFile(
                        outLyricFile,
                        outLyricFile
                    )
                } catch (e: Exception) {
                    errorWithThrowable(TAG, "copy lyric fail(1)", e)
                }
            }
        } else {
            // 处理有歌词信息的情况
            try {
                val inputMusicBean = inputComponent.musicBean
                val sourceFile = File(lyricPath)
                val outLyricFile = File(inputBean.getMusicLyric(inputResourcePath))
                // A missing source file or a missing template lyric file both lead to an empty
                // array being written in place of converted lyrics.
                if (!sourceFile.exists() || !outLyricFile.exists()) {
                    outLyricFile.writeText("[]")
                } else {
                    // The conversion offsets the lyrics by the music's clip start, which is 0 when
                    // no music bean is set, and wraps lines by autoWrapLength.
                    val start = inputMusicBean?.clipStartTime ?: 0
                    outLyricFile.writeText(oflrcWithLyric(sourceFile.path, start, inputBean.autoWrapLength))
                }

                modificationCollector.addModificationByFile(
                    outLyricFile,
                    outLyricFile
                )
            } catch (e: Exception) {
                errorWithThrowable(TAG, "copy lyric fail(2)", e)
            }
        }
    }

    /**
     * 自动分段
     */
    private fun handleAutoSegment(
        modificationCollector: ModificationCollector,
        inputBean: InputBean,
        inputComponent: InputMusicComponent,
        listener: ComponentTaskListener
    ) {
        // With no segment file path in the template there is nowhere to write segments, so the
        // chain just continues.
        val musicSegmentFilePath = inputBean.getMusicSegmentFilePath(inputResourcePath)

        if (musicSegmentFilePath.isNullOrEmpty()) {
            proceed()
            return
        }

        AudioAnalyzer.analyze(inputComponent.sourcePath!!, object : AudioAnalyzer.AnalyzeListener {
            override fun onSegmentsReady(timeSegments: kotlin.collections.ArrayList<Float>) {
                try {
                    val jsonObject = JSONObject()
                    // Written as {"segments":[...]} holding the analyzer's float times.
                    val jsonArray = JSONArray(timeSegments)
                    jsonObject.put("segments", jsonArray)

                    File(musicSegmentFilePath).writeText(jsonObject.toString())

                    modificationCollector.addModificationByPath(
                        musicSegmentFilePath,
                        musicSegmentFilePath
                    )
                    // proceed runs only after the segment file is written and registered.
                    proceed()
                } catch (e: JSONException) {
                    AppServices.getInstance().getErrorReporter().report(e)
                    listener.onFailure(inputComponent, VideoEditException("auto segment fail(1)", e), null)
                }

            }

            override fun onFailed(msg: String) {
                // Analyzer failures are reported and end the chain without calling proceed.
                val vee = VideoEditException("auto segment fail, $msg", msg)
                AppServices.getInstance().getErrorReporter().report(vee)
                listener.onFailure(inputComponent, vee, null)
            }

        })
    }

    companion object {
        private const val TAG = "InputMusicHandler"
    }
}
