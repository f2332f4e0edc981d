package com.yy.bi.videoeditor.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Scales a picked image into a slot's size: fill (crop the overflow) or fit (letterbox). */
object VeImageAutoScaleUtils {
    const val MODE_FILL = 0
    const val MODE_FIT = 1

    /** "fit" gives MODE_FIT, anything else MODE_FILL. */
    @JvmStatic
    fun getFillMode(type: String?): Int = if ("fit".equals(type, true)) MODE_FIT else MODE_FILL

    /** Writes the image of [uri] scaled to [width] x [height] (its own size when either is 0) into [file]. */
    @JvmStatic
    fun scaleToFile(uri: Uri, file: File, width: Float, height: Float, mode: Int): Boolean {
        val src = BitmapUtils.decodeUri(RuntimeContext.getContext(), uri) ?: return false
        val w = if (width > 0) width.roundToInt() else src.width
        val h = if (height > 0) height.roundToInt() else src.height
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val scale = if (mode == MODE_FIT) min(w.toFloat() / src.width, h.toFloat() / src.height)
        else max(w.toFloat() / src.width, h.toFloat() / src.height)
        val dw = (src.width * scale).roundToInt()
        val dh = (src.height * scale).roundToInt()
        Canvas(out).apply {
            drawColor(Color.BLACK)
            drawBitmap(src, null, Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), null)
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use {
            out.compress(if (file.extension.equals("jpg", true)) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 95, it)
        }
        BitmapUtils.recycleBitmap(src)
        return true
    }
}
