/*
 * Decodes bitmaps from file, content or app resource URIs in two passes over one options object: a
 * bounds-only pass fills outWidth and outHeight, then a sample size is chosen and the real decode
 * runs. decodeFile wraps a File as a file URI and hands it to decodeUri. decodeUri drives both
 * passes through decodeFromUri, which picks a decoder by URI scheme and returns null on failure or
 * on an unknown scheme.
 */
package com.yy.bi.videoeditor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.UnsupportedSchemeException
import android.net.Uri
import java.io.File

object BitmapUtils {

    /**
     * Raises the sample size one step at a time, not by powers of two, until each scaled side is
     * at most 1.4 times the requested side, with integer division; width is checked first and the
     * loop restarts after every step. Example: outWidth 4000 and reqWidth 1000 gives 4000/1 and
     * 4000/2 = 2000, both above 1400, then 4000/3 = 1333, so 3, if the height also passes.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        for (i in 0 until Int.MAX_VALUE) {

            if (options.outWidth / inSampleSize > reqWidth)
                if (options.outWidth / inSampleSize > (reqWidth * 1.4)) {
                    inSampleSize++
                    continue
                }

            if (options.outHeight / inSampleSize > reqHeight) {
                if (options.outHeight / inSampleSize > (reqHeight * 1.4)) {
                    inSampleSize++
                    continue
                }
            }
            break
        }
        return inSampleSize
    }


    fun decodeFile(context: Context, file: File, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? {
        return decodeUri(context, Uri.fromFile(file), reqWidth, reqHeight)
    }

    fun decodeUri(context: Context, uri: Uri, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? {
        // 首先获取图片的具体尺寸
        val options = BitmapFactory.Options()
        // This pass yields no pixels; only the size fields are read afterwards, so its return
        // value is dropped.
        options.inJustDecodeBounds = true
        decodeFromUri(context, uri, options)

        // 设置合适的采样大小（大图片按比例缩小以加载）
        if (reqWidth != 0 && reqHeight != 0) {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        }
        options.inJustDecodeBounds = false
        // Keeps resource bitmaps from being scaled by screen density, so their size depends only
        // on inSampleSize.
        options.inScaled = false
        // Catches Throwable, so an OutOfMemoryError on a large image also returns null.
        return try {
            decodeFromUri(context, uri, options)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }

    }

    fun decodeFromUri(context: Context, uri: Uri, options: BitmapFactory.Options): Bitmap? {
        return when (uri.scheme) {
            "file", "content" -> try {
                context.contentResolver.openInputStream(uri).use {
                    BitmapFactory.decodeStream(it, null, options)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            "android.resource" -> try {
                BitmapFactory.decodeResource(context.resources, (uri.toString().removePrefix("android.resource://${context.packageName}/").toInt()), options)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            else -> {
                // The exception is only built to print a trace; it is not thrown.
                UnsupportedSchemeException("读取图片信息失败，不支持的uri类型:  $uri").printStackTrace()
                null
            }
        }
    }

    fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
