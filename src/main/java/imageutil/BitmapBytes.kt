package imageutil

import android.graphics.Bitmap
import java.nio.ByteBuffer

/** A bitmap's pixels as bytes, row by row. */
object BitmapBytes {

    /** Four bytes a pixel: R, G, B, A. */
    @JvmStatic
    fun toPixelBytes(bitmap: Bitmap): ByteArray {
        val argb = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val buffer = ByteBuffer.allocate(argb.width * argb.height * 4)
        argb.copyPixelsToBuffer(buffer)
        return buffer.array()
    }

    /** Three bytes a pixel: R, G, B. */
    @JvmStatic
    fun toImageBytes(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val out = ByteArray(pixels.size * 3)
        pixels.forEachIndexed { i, p ->
            out[i * 3] = (p shr 16).toByte()
            out[i * 3 + 1] = (p shr 8).toByte()
            out[i * 3 + 2] = p.toByte()
        }
        return out
    }
}
