package layout

/** Sizes a video to fit inside its parent, keeping its aspect ratio. */
object VideoLayoutUtils {
    /** The largest width and height of the video's ratio inside parentWidth x parentHeight; the parent's size when unknown. */
    fun calculateFitSize(width: Int, height: Int, parentWidth: Int, parentHeight: Int): IntArray {
        if (width <= 0 || height <= 0 || parentWidth <= 0 || parentHeight <= 0) return intArrayOf(parentWidth, parentHeight)
        return if (width.toLong() * parentHeight > height.toLong() * parentWidth) {
            intArrayOf(parentWidth, (parentWidth.toLong() * height / width).toInt())
        } else {
            intArrayOf((parentHeight.toLong() * width / height).toInt(), parentHeight)
        }
    }
}
