package com.bi.minivideo.utils

/** Exif helpers of the local media picker. */
object ImageExifUtils {
    /** The exif of an image, as the picker keeps it beside the image's size (ResizeInfo.exif). */
    class ImageExif
}
