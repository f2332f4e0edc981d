/*
 * Builds lazy bitmap suppliers for media files. Images are measured first, shrunk to fit 60% of
 * the screen and loaded through Glide, while videos fall back to a system thumbnail.
 * supplierForFile picks the source by checking a JPEG path, then a WebP path, then the receiver
 * file itself.
 */
package com.bi.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Supplier
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.YYImageUtils
import java.io.File
import java.net.URLConnection
import tv.athena.util.RuntimeInfo

fun fileExists(filePath: String) = File(filePath).exists()

fun File.getImageOptions(): BitmapFactory.Options {
    val opt = BitmapFactory.Options()
    // Only the header is read, so the returned options carry outWidth and outHeight without
    // decoding any pixels.
    opt.inJustDecodeBounds = true
    BitmapFactory.decodeFile(absolutePath, opt)
    return opt
}

fun File.getScaledBounds(opt: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Rect {
    // A zero requested width or height turns scaling off and returns the raw dimensions.
    if (reqWidth == 0 || reqHeight == 0) {
        return Rect(0, 0, opt.outWidth, opt.outHeight)
    }
    // A 90 or 270 degree rotation swaps width and height.
    val rotation = YYImageUtils.getRotate(absolutePath)
    val width = if (rotation % 180 == 0) opt.outWidth else opt.outHeight
    val height = if (rotation % 180 == 0) opt.outHeight else opt.outWidth
    var finalBe = 1.0f // 1表示不缩放
    if (height > reqHeight || width > reqWidth) {
        // Integer division picks the axis. For a 3000x4000 upright image and a 648x1152 target,
        // 4000/1152=3 and 3000/648=4, so width wins, the factor is 3000/648≈4.63, and the result
        // is 648x864.
        finalBe = if (height / reqHeight > width / reqWidth) { // 如果高度高的话根据高度固定大小缩放
            height.toFloat() / reqHeight.toFloat()
        } else // 如果宽度高的话根据宽度固定大小缩放
        {
            width.toFloat() / reqWidth.toFloat()
        }
    }

    return Rect(0, 0, (width / finalBe).toInt(), (height / finalBe).toInt())
}

fun File.isImageFile(): Boolean {
    val mimeType: String? = URLConnection.guessContentTypeFromName(absolutePath)
    return mimeType?.startsWith("image") == true
}

fun loadScaledBitmap(file: File): Bitmap? {
    val opt = file.getImageOptions()
    val bounds = file.getScaledBounds(opt,
            (ResolutionUtils.getScreenWidth(RuntimeInfo.getAppContext()) * 0.6).toInt(),
            (ResolutionUtils.getScreenHeight(RuntimeInfo.getAppContext()) * 0.6).toInt())
    // get() blocks the calling thread until Glide finishes, so this has to run off the main
    // thread, and the image is center-cropped to the scaled bounds.
    return Glide.with(RuntimeInfo.getAppContext())
            .asBitmap()
            .load(file)
            .apply(RequestOptions.centerCropTransform())
            .submit(bounds.width(), bounds.height())
            .get()
}

fun createVideoThumbnail(file: File): Bitmap? {
    return ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
}


/**
 * Nothing is loaded until the supplier's get is called.
 */
fun File.supplierByImage() = Supplier { loadScaledBitmap(this) }

fun File.supplierByVideo() = Supplier { createVideoThumbnail(this) }

fun File.supplierByImageOrVideo() = if (isImageFile()) supplierByImage() else supplierByVideo()

fun File.supplierForFile(jpgPath: String?, webpPath: String?): Supplier<Bitmap?> {
    return when {
        jpgPath?.run(::fileExists) == true -> File(jpgPath).supplierByImage()
        webpPath?.run(::fileExists) == true -> File(webpPath).supplierByImageOrVideo()
        else -> supplierByVideo()
    }
}
