package com.yy.bi.videoeditor.mediapicker

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/** The app's media picker and video cropper (an Axis service), started for a result and read back from it. */
interface IMediaPicker {
    /** The picked media file's path, or null when the result carries none. */
    fun parseMediaResult(requestCode: Int, resultCode: Int, data: Intent?): String?

    fun startVideoCropperForResult(activity: Activity, inputPath: String, outputPath: String, minDurationMs: Long,
            maxDurationMs: Long, width: Int, height: Int, cropMode: Int, aspectRatioType: Int, requestCode: Int)

    fun startVideoCropperForResult(fragment: Fragment, inputPath: String, outputPath: String, minDurationMs: Long,
            maxDurationMs: Long, width: Int, height: Int, cropMode: Int, aspectRatioType: Int, requestCode: Int)

    /** Picks images, or one video of at least [minVideoMs] (the first pick decides), of the extensions [exts]. */
    fun justSingleMediaPickerForResult(fragment: Fragment, requestCode: Int, exts: Array<String>, minVideoMs: Int)

    fun parseVideoCropResult(requestCode: Int, resultCode: Int, data: Intent?): VideoCropResult?

    /** The picked images of a result, or null when the result carries none. */
    fun parseImageResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>?

    /**
     * Picks media ([mediaType] 1 image, 2 video, 3 either) of the extensions [exts] for [requestCode]; [multi]
     * picks [min]..[max] items, [initialPaths] already chosen, each cropped by its [cropOptions] slot.
     */
    fun startMediaPickerForResult(fragment: Fragment, maxLength: Int, limit: Int, exts: Array<String>, mediaType: Int, requestCode: Int,
            multi: Boolean, exact: Boolean, min: Int, max: Int, initialPaths: ArrayList<String>, cropOptions: ArrayList<MediaCropOption>?)

    fun startMediaPickerForResult(fragment: Fragment, maxLength: Int, exts: Array<String>, mediaType: Int, requestCode: Int, multi: Boolean)

    fun startImagePickerForResult(fragment: Fragment, count: Int, mediaType: Int, photoTipsUrl: String?, requestCode: Int, needFace: List<Boolean?>)

    fun startImagePickerForResult(fragment: Fragment, count: Int, requestCode: Int, multi: Boolean, photoTipsUrl: String?,
            useThirdAvatar: Boolean, needFace: List<Boolean?>)

    fun startMusicPickerForResult(fragment: Fragment, maxLength: Int, exts: Array<String>, requestCode: Int)

    /** Crops the video [inputPath] to [width] x [height] and at most [maxLength] s into [outputPath]. */
    fun startVideoCropperForResult(fragment: Fragment, inputPath: String, outputPath: String, maxLength: Int, width: Int, height: Int,
            cropMode: Int, aspectRatioType: Int, keepAudio: Boolean, requestCode: Int)

    fun parseImageResult(requestCode: Int, resultCode: Int, data: Intent?): UriResource?

    fun parseVideoResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>?

    fun parseMusicResult(requestCode: Int, resultCode: Int, data: Intent?): MusicBean?
}
