/*
 * Fixes the output buffer at 512x512, which is 786432 bytes with three channels.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap

class StylizeVN2Size512x512(
    bitmap: Bitmap
) : StylizeVN2Data(bitmap, 512, 512)
