/*
 * Measures a media file and works out the size it should be scaled to, taking rotation into
 * account. Construction reads the file once, either decoding only the bitmap bounds or reading
 * metadata through MediaMetadataRetriever. It then swaps width and height for quarter turns and
 * scales the short side to 720 or 540 for quality 2 or 1. Only the three constructor inputs are
 * parceled, so a copy rebuilt from a Parcel reads the file again to recompute every derived value.
 */
package com.bi.minivideo.main.camera.localvideo.bean

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.utils.ImageExifUtils
import annotation.Exposed
import java.io.IOException

class ResizeInfo(val path: String?, val resizeQuality: Long = 1, val mediaType: Int) : Parcelable {
    /**
     * Neither exif nor exifPath is written to the Parcel, so both are null on a rebuilt copy.
     */
    var exif: ImageExifUtils.ImageExif? = null
    var exifPath: String? = null
    val originalWidth: Int
    val originalHeight: Int
    val realWidth: Int
    val realHeight: Int
    val duration: Long
    val degree: Int
    val isRotateWH: Boolean
    val outputWidth: Int
    val outputHeight: Int
    companion object {

        @Exposed
        @JvmField
        val CREATOR: Parcelable.Creator<ResizeInfo> = object : Parcelable.Creator<ResizeInfo> {
            override fun createFromParcel(source: Parcel): ResizeInfo = ResizeInfo(source)
            override fun newArray(size: Int): Array<ResizeInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * The read order must match the write order in writeToParcel: path, then quality, then media
     * type.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readLong(),
            source.readInt()
    )

    init {
        // Only mediaType 2 uses MediaMetadataRetriever. Every other value decodes bounds with
        // BitmapFactory and takes its rotation from the EXIF orientation tag.
        if (mediaType != 2 /*image*/) {
            val options = BitmapFactory.Options()
            // Decoding only the bounds fills outWidth and outHeight without allocating pixels. If
            // decoding fails, both stay at -1.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            originalWidth = options.outWidth
            originalHeight = options.outHeight
            degree = if (path == null) 0 else getExifOrientation(path)
            duration = 0L
        } else {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(path)
                originalWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                originalHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                degree = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            } finally {
                // The retriever is released even when a metadata read throws.
                mediaMetadataRetriever.release()
            }
        }
        // A quarter turn swaps the displayed axes. For example, a 1920x1080 file with rotation 90
        // gives a realWidth of 1080 and a realHeight of 1920.
        isRotateWH = degree == 90 || degree == 270
        if (isRotateWH) {
            realWidth = originalHeight
            realHeight = originalWidth
        } else {
            realWidth = originalWidth
            realHeight = originalHeight
        }
        // The shorter real side is set to the target and the longer one is scaled by the aspect
        // ratio and truncated. For example, 1920x1080 at quality 2 gives 720 * 1.777… = 1280x720.
        if (resizeQuality == 2L) {
            if (realWidth > realHeight) {
                outputHeight = 720
                outputWidth = (720 * (realWidth.toFloat() / realHeight)).toInt()
            } else {
                outputWidth = 720
                outputHeight = (720 * (realHeight.toFloat() / realWidth)).toInt()
            }
        } else if (resizeQuality == 1L) {
            if (realWidth > realHeight) {
                outputHeight = 540
                outputWidth = (540 * (realWidth.toFloat() / realHeight)).toInt()
            } else {
                outputWidth = 540
                outputHeight = (540 * (realHeight.toFloat() / realWidth)).toInt()
            }
        } else {
            // Any quality other than 1 or 2 keeps the rotated real size.
            outputWidth = realWidth
            outputHeight = realHeight
        }
    }

    /**
     * An unreadable file, a missing tag or any orientation other than the three plain rotations
     * (such as a flip) yields 0.
     */
    private fun getExifOrientation(s: String): Int {
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(s)
        } catch (ignored: IOException) {
        }
        if (exif != null) {
            val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    -1
            )
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> return 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> return 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> return 270
                    else -> {
                    }
                }
            }
        }
        return 0
    }

    override fun toString(): String {
        return "ResizeInfo(path='$path', resizeQuality=$resizeQuality, mediaType=$mediaType, originalWidth=$originalWidth, originalHeight=$originalHeight, realWidth=$realWidth, realHeight=$realHeight, duration=$duration, degree=$degree, isRotateWH=$isRotateWH, outputWidth=$outputWidth, outputHeight=$outputHeight)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(path)
        writeLong(resizeQuality)
        writeInt(mediaType)
    }

    override fun describeContents(): Int {
        return 0
    }

}
