package videosize

import com.dralavo.commonutil.util.DensityUtil

/** The size a video takes in a full-screen list page. */
object VideoSizeUtil {

    /** Width and height of a video of this size fitted to the screen's width; the whole screen when the size is unknown. */
    fun calculateListVideoWidthHeight(videoWidth: Int, videoHeight: Int): IntArray {
        val width = DensityUtil.getScreenWidth()
        if (videoWidth <= 0 || videoHeight <= 0) return intArrayOf(width, DensityUtil.getScreenHeight())
        return intArrayOf(width, (width.toLong() * videoHeight / videoWidth).toInt())
    }
}
