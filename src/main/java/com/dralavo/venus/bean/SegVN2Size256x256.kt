/*
 * Fixes the output buffer at 256x256, which is 65536 bytes with one channel.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap

class SegVN2Size256x256(
    bitmap: Bitmap
) : SegVN2Data(bitmap, 256, 256)
