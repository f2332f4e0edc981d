/*
 * Image view that decodes drawables and file or content URIs itself before showing them,
 * downsampled to about the screen size and stored as RGB_565. setImageResource and setImageURI use
 * the display size in pixels as the target. decodeResource and decodeUri then share one
 * BitmapFactory.Options across three steps: a bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize picks a factor from them, and a full decode uses that factor. Any failure
 * gives null, which goes straight to setImageBitmap.
 */
package com.dralavo.davinci.widget

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.dralavo.davinci.util.LogUtil

open class FitSizeImageView: AppCompatImageView {

    private val TAG = "FitSizeImageView"

    constructor(context: Context): super(context)

    constructor(context: Context,attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr :Int): super(context, attrs, defStyleAttr)

    /**
     * 计算InSampleSize的大小
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Counts up from 1 until both downsampled sides are within 1.4 times the request, using
        // integer division. Example: a 4000x3000 image with a 1080x1920 request gives 4000/2=2000
        // > 1512, then 4000/3=1333 and 3000/3=1000 both fit, so the result is 3. With positive
        // requested sizes, a failed bounds pass leaves sizes that pass at once, giving 1.
        var inSampleSize = 1
        for (counter in 0 until Int.MAX_VALUE) {
            if ((options.outWidth / inSampleSize <= reqWidth
                || options.outWidth / inSampleSize <= reqWidth * 1.4)
                && (options.outHeight / inSampleSize <= reqHeight
                || options.outHeight / inSampleSize <= reqHeight * 1.4)
            ) {
                break
            }
            inSampleSize++
        }
        return inSampleSize
    }

    /**
     * 解析uri
     */
    private fun decodeFromUri(uri: Uri, options: BitmapFactory.Options?): Bitmap? {
        // Only file and content schemes are opened through the content resolver, and use closes
        // the stream. android.resource and any other or missing scheme are logged and give null.
        // In a bounds-only pass the decoder returns null even on success, so callers read the
        // sizes from options.
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_CONTENT -> {
                try {
                    context.contentResolver.openInputStream(uri)
                        .use { input -> BitmapFactory.decodeStream(input, null, options) }
                } catch (e: Exception) {
                    LogUtil.error(TAG, "Unable to open content: $uri ," + e.message)
                    null
                }
            }
            ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                LogUtil.error(TAG, "不支持的Uri: $uri")
                null
            }
            else -> {
                LogUtil.error(TAG, "不支持的Uri: $uri")
                null
            }
        }
    }
    /**
     *  以最省内存的方式来读取本地资源
     */
    fun decodeResource(@DrawableRes resId:Int, reqWidth: Int, reqHeight: Int): Bitmap? {
        // 获取资源图片
        val options = BitmapFactory.Options()
        // 只解析图片边沿，获取宽高
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resId, options)

        // 计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // 完整解析图片返回bitmap
        options.inJustDecodeBounds = false
        // RGB_565 has no alpha channel and takes two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return try {
            BitmapFactory.decodeResource(resources, resId, options)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     *  以最省内存的方式来读取本地资源
     */
    fun decodeUri(uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap?{
        if(uri == null) return null
        // 获取资源图片
        val options = BitmapFactory.Options()
        // 只解析图片边沿，获取宽高
        options.inJustDecodeBounds = true
        // This pass consumes its own stream, so the full decode below opens the URI a second time.
        decodeFromUri(uri, options)

        // 计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // 完整解析图片返回bitmap
        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return try {
            decodeFromUri(uri, options)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun setImageResource(@DrawableRes resid: Int) {

        // The target is the whole screen, not this view's size, so a small view still gets a
        // bitmap sampled for the screen.
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        super.setImageBitmap(decodeResource(resid,width,height))
    }

    override fun setImageURI(uri: Uri?) {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        super.setImageBitmap(decodeUri(uri,width,height))
    }

}
