/*
 * Same sizing as the other 384x512 variants, which is a 196608-byte output buffer.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap

class SegVN2Size384x512B(
    bitmap: Bitmap
) : SegVN2Data(bitmap, 384, 512)
