/*
 * Fixes the output buffer at 384x512, which is 589824 bytes with three channels.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap

class StylizeVN2Size384x512(
    bitmap: Bitmap
) : StylizeVN2Data(bitmap, 384, 512)
