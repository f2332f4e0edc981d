package com.dralavo.davinci

import android.graphics.Bitmap

/**
 * a filter applied to a bitmap
 */
interface BitmapFilter {

    /**
     * Apply a filter to a specified bitmap
     *
     * @param src The bitmap to be applied this filter
     * @return The bitmap have been processed by the filter
     */
    fun apply(src: Bitmap): Bitmap?

    /**
     * Apply a filter with level to a specified bitmap
     *
     * @param src The bitmap to be applied this filter
     * @param level The level for the filter
     * @return The bitmap have been processed by the filter
     */
    fun applyWithLevel(src: Bitmap, level: Int): Bitmap?
}
