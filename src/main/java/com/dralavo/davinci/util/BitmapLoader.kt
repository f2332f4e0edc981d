/*
 * Decodes images from content, file and numeric android.resource URIs, sampled to a requested or
 * screen size, and edits mask bitmaps. Decoding runs twice on one BitmapFactory.Options: a bounds
 * pass fills outWidth and outHeight, calculateInSampleSize turns them into a divisor, then the
 * pixel pass runs. The mask helpers rewrite ARGB ints in place, so the bitmap they get must be
 * mutable. Decode failures are printed and return null.
 */
package com.dralavo.davinci.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.UnsupportedSchemeException
import android.net.Uri
import annotations.ExposedApi
import com.dralavo.module.davincijni.DavinciNative
import java.io.File
import kotlin.math.max
import kotlin.math.min

class BitmapLoader {
    companion object ImageLoader {

        // Grow inSampleSize until each side is at most 1.4 times the requested size
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Width is tested before height, using integer division, and the divisor grows by one
            // while a side exceeds 1.4 times its request. Example: outWidth 4000 with reqWidth
            // 1080 gives a limit of 1512, so the divisor goes 1→2→3, since 4000/3 = 1333 fits.
            // Sizes already within the request, zero included, return 1.
            var inSampleSize = 1
            for (i in 0 until Int.MAX_VALUE) {
                if (options.outWidth / inSampleSize > reqWidth) {
                    if (options.outWidth / inSampleSize > reqWidth * 1.4) {
                        inSampleSize += 1
                        continue
                    }
                }
                if (options.outHeight / inSampleSize > reqHeight) {
                    if (options.outHeight / inSampleSize > reqHeight * 1.4) {
                        inSampleSize += 1
                        continue
                    }
                }
                return inSampleSize
            }
            return inSampleSize
        }

        /**
         * Reads getRect's array as left, top, right, bottom and pads it by 5 pixels, clamped to
         * the bitmap. Example: box 10,20,100,200 on a 105×300 bitmap crops from 5,15 to 105,205,
         * which is 100×190. A null or empty box returns src itself.
         */
        fun cropToContent(src: Bitmap): Bitmap {
            DavinciNative.getRect(src)?.takeIf { rect -> // not empty
                rect[0] < rect[2] && rect[1] < rect[3]
            }?.let { rect ->
                val padding = 5

                val left = rect[0]
                val top = rect[1]
                val right = rect[2]
                val bottom = rect[3]

                val bounds = Rect(
                    /*left*/
                    max(left - padding, 0),
                    /*top*/
                    max(top - padding, 0),
                    /*right*/
                    min(right + padding, src.width),
                    /*bottom*/
                    min(bottom + padding, src.height),
                )

                // crop image
                return Bitmap.createBitmap(src, bounds.left, bounds.top, bounds.width(), bounds.height())
            }

            return src
        }

        /**
         * 应用阈值遮罩
         */
        fun applyThresholdMask(mask: Bitmap, threshold: Int, color: Int) {
            // The input alpha is ignored, and mask must be mutable because setPixels writes the
            // result back.
            val width = mask.width
            val height = mask.height
            val pixelSize = width * height
            val pixels = IntArray(pixelSize)
            mask.getPixels(pixels, 0, width, 0, 0, width, height)

            for (i in 0 until pixelSize) {
                val pixel = pixels[i]
                val r = pixel shr 16 and 0xff
                val g = pixel shr 8 and 0xff
                val b = pixel and 0xff

                // 计算灰度值
                val meanVal = (r + g + b) / 3

                // 根据阈值创建遮罩
                if (meanVal > threshold) {
                    // The grey level becomes the alpha over color's RGB. Example: RGB 200,100,0
                    // has mean 100, so threshold 90 keeps it at alpha 100, threshold 100 clears it
                    // because the test is strict, and 255 clears every pixel.
                    pixels[i] = Color.argb(meanVal, Color.red(color), Color.green(color), Color.blue(color))
                } else {
                    pixels[i] = Color.TRANSPARENT
                }
            }
            mask.setPixels(pixels, 0, width, 0, 0, width, height)
        }

        /**
         * With inJustDecodeBounds set this returns null and only fills the options' out fields;
         * file URIs also go through contentResolver.
         */
        private fun decodeFromUri(context: Context, uri: Uri, options: BitmapFactory.Options): Bitmap? = when (uri.scheme) {
            "content", "file" -> {
                try {
                    context.contentResolver.openInputStream(uri)?.use { inputStream ->
                        val bitmap: Bitmap? = BitmapFactory.decodeStream(inputStream, null, options)
                        bitmap
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            "android.resource" -> {
                try {
                    BitmapFactory.decodeResource(
                        /* res = */
                        context.resources,
                        /* id = */
                        uri.toString().removePrefix("android.resource://" + context.packageName + "/").toInt(),
                        /* opts = */
                        options
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            else -> {
                // The exception is only printed, never thrown, and the result is null.
                UnsupportedSchemeException("读取图片信息失败，不支持的uri类型:  $uri").printStackTrace()
                null
            }
        }

        @ExposedApi
        fun decodeBitmap(context: Context, uri: Uri): Bitmap? {
            return decodeSampledBitmap(context, uri, Util.getScreenWidth(context), Util.getScreenHeight(context))
        }

        @ExposedApi
        fun decodeSampledBitmap(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
            // The bounds pass must run first so calculateInSampleSize sees this object's outWidth
            // and outHeight; inScaled false stops density rescaling of resources.
            return BitmapFactory.Options().run {
                inJustDecodeBounds = true
                decodeFromUri(context, uri, this)

                inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
                inJustDecodeBounds = false
                inScaled = false

                try {
                    decodeFromUri(context, uri, this)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        }

        /**
         * Unlike the private three-argument overload, this samples to the screen size through
         * decodeBitmap.
         */
        fun decodeFromUri(context: Context, uri: Uri): Bitmap? = decodeBitmap(context, uri)

        fun decodeFromPath(context: Context, path: String?): Bitmap? =
            path?.let { decodeBitmap(context, Uri.fromFile(File(it))) }

        /** The mask file as a mutable bitmap, not scaled. */
        fun loadBitmap(context: Context, path: String?): Bitmap? =
            BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inMutable = true })

        /** Hardens the mask's edge: alpha under [threshold] becomes clear, the rest opaque from level 1 on. */
        fun refine(mask: Bitmap, threshold: Int, level: Int) {
            // Example with threshold 128: alpha 100 is cleared, while alpha 200 stays 200 at level
            // 0 and becomes 255, with RGB kept, at level 1.
            val pixels = IntArray(mask.width * mask.height)
            mask.getPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
            for (i in pixels.indices) {
                val a = Color.alpha(pixels[i])
                pixels[i] = if (a < threshold) Color.TRANSPARENT else if (level > 0) pixels[i] or (0xff shl 24) else pixels[i]
            }
            mask.setPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
        }

        @ExposedApi
        fun decodeFile(context: Context, filepath: String): Bitmap? {
            return decodeSampledBitmap(context, Uri.fromFile(File(filepath)), Util.getScreenWidth(context), Util.getScreenHeight(context))
        }

        /**
         * target作为底图 | mask作为遮罩 | return 叠加后的图片
         */
        fun applyMask(targetBitmap: Bitmap, maskBitmap: Bitmap): Bitmap {
            val result = Bitmap.createBitmap(targetBitmap.width, targetBitmap.height, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            val canvas = Canvas(result)
            canvas.drawBitmap(targetBitmap, 0f, 0f, paint)
            // DST_IN keeps the drawn target only where the mask has alpha, multiplying the two
            // alphas, and drops the mask's RGB.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            // The rects stretch the whole mask over the result, so its size need not match the
            // target's.
            canvas.drawBitmap(maskBitmap, Rect(0, 0, maskBitmap.width, maskBitmap.height), Rect(0, 0, result.width, result.height), paint)
            return result
        }
    }
}
