/*
 * Fixes the output buffer at 256x384, which is 98304 bytes with one channel.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap

class SegVN2Size256x384(
    bitmap: Bitmap
) : SegVN2Data(bitmap, 256, 384)
