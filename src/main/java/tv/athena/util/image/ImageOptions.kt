/*
 * Offers shared preset instances for scale factors and bitmap configurations. Neither constructor
 * stores its argument as a property, so the instances expose no value.
 */
package tv.athena.util.image

import android.graphics.Bitmap

class ImageOptions {

    companion object { }

    class Scale(scale: Float) {
        companion object {
            val FULL = Scale(1.0f)
            val HALF = Scale(0.5f)
            val THIRD = Scale(0.3f)
            val TENTH = Scale(0.1f)
        }
    }

    class BitmapConfigOption(bitmapConfig: Bitmap.Config) {
        companion object {
            val RGB565 = BitmapConfigOption(Bitmap.Config.RGB_565)
            val ARGB8888 = BitmapConfigOption(Bitmap.Config.ARGB_8888)
        }
    }
}
