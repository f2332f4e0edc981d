package com.dralavo.venus.bean

import android.graphics.Bitmap

/**
 * Fixes the output buffer at 512x512, which is 262144 bytes with one channel.
 */
class SegVN2Size512x512(
    bitmap: Bitmap
) : SegVN2Data(bitmap, 512, 512)
