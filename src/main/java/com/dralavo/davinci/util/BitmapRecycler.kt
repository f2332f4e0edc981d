/*
 * Recycles a bitmap, ignoring null and already recycled ones.
 */
package com.dralavo.davinci.util

import android.graphics.Bitmap

object BitmapRecycler {
fun recycle(bitmap: Bitmap?) {
    bitmap ?: return
    if (bitmap.isRecycled) {
        return
    }
    bitmap.recycle()
}
}
