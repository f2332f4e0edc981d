package com.yy.bi.videoeditor.mediapicker

import android.app.Activity
import android.content.Intent

/** The app's media picker and video cropper (an Axis service), started for a result and read back from it. */
interface IMediaPicker {
    /** The picked media file's path, or null when the result carries none. */
    fun parseMediaResult(requestCode: Int, resultCode: Int, data: Intent?): String?

    fun startVideoCropperForResult(activity: Activity, inputPath: String, outputPath: String, minDurationMs: Long,
            maxDurationMs: Long, width: Int, height: Int, cropMode: Int, aspectRatioType: Int, requestCode: Int)

    fun parseVideoCropResult(requestCode: Int, resultCode: Int, data: Intent?): VideoCropResult?

    /** The picked images of a result, or null when the result carries none. */
    fun parseImageResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>?
}
