/*
 * Mimics how an ImageView places an image. Given the view and image sizes and a ScaleType,
 * applyScaleType sets offsetX, offsetY, scaleX, scaleY and fillWidth, which callers then read.
 * Each call resets these fields first, except when any size is zero; then the previous values
 * stay.
 */
package app.layout

import android.widget.ImageView.ScaleType

/**
 *
 * 根据scaleType 相关参数计算图片显示区域大小
 *
 *
 *
 */
class ImageScaler {

    var offsetX = 0f //x方向的偏移
    var offsetY = 0f //y方向的偏移
    var fillWidth: Boolean = false //图片是否以填充整个view的宽度的形式展示
    var scaleX = 1.0f //x方向的缩放
    var scaleY = 1.0f //y方向的缩放

    /**
     * 根据scaleType设置计算参数，皆在模拟ImageView显示图片行为
     * @param srcWidth 视图宽度
     * @param srcHeight 视图高度
     * @param dstWidth 图片宽度
     * @param dstHeight 图片高度
     * @param scaleType scaleType
     */
    fun applyScaleType(
        srcWidth: Float,
        srcHeight: Float,
        dstWidth: Float,
        dstHeight: Float,
        scaleType: ScaleType
    ) {
        // Returning here, before reset, keeps earlier results and avoids infinite or NaN ratios
        // from a zero size.
        if (srcWidth == 0f || srcHeight == 0f || dstWidth == 0f || dstHeight == 0f) {
            return
        }
        reset()

        //计算原图居中时 左上顶点位置
        val centerLeft = (srcWidth - dstWidth) / 2
        val centerTop = (srcHeight - dstHeight) / 2
        //计算长宽比
        val ratioSrc = dstWidth / dstHeight
        // ratioSrc is the image aspect and ratioBounds the view aspect; comparing them picks which
        // axis fits the view.
        val ratioBounds = srcWidth / srcHeight
        //计算横向 纵向缩放系数
        val scaleYToFit = srcHeight / dstHeight
        val scaleXToFit = srcWidth / dstWidth


        when (scaleType) {
            ScaleType.CENTER -> { // center 图片移动到中间，保持不进行任何缩放
                offsetX = centerLeft
                offsetY = centerTop
            }
            ScaleType.CENTER_CROP -> { //这里等比例缩放
                // An image wider than the view is scaled by height so it covers the view and
                // overflows sideways. For example, a 100x100 view and a 200x100 image give scale 1
                // and offsetX (100-200)/2 = -50.
                if (ratioSrc > ratioBounds) {
                    fillWidth = false
                    scaleX = scaleYToFit
                    scaleY = scaleYToFit
                    offsetX = (srcWidth - scaleX * dstWidth) / 2
                } else {
                    fillWidth = true
                    scaleX = scaleXToFit
                    scaleY = scaleXToFit
                    offsetY = (srcHeight - scaleY * dstHeight) / 2
                }
            }
            ScaleType.CENTER_INSIDE -> {
                // The image is only centered unscaled when it is strictly smaller on both axes; an
                // equal dimension goes to the fit branch.
                if (dstWidth < srcWidth && dstHeight < srcHeight) { // centerInside 按说明，为center 和 fitCenter中更小的一个
                    offsetX = centerLeft // 使用center方式居中图片
                    offsetY = centerTop
                } else { // 这种情况下为FIT_CENTER
                    if (ratioSrc > ratioBounds) {
                        fillWidth = true
                        scaleX = scaleXToFit
                        scaleY = scaleXToFit
                        offsetY = (srcHeight - scaleY * dstHeight) / 2
                    } else {
                        fillWidth = false
                        scaleX = scaleYToFit
                        scaleY = scaleYToFit
                        offsetX = (srcWidth - scaleX * dstWidth) / 2
                    }
                }
            }
            ScaleType.FIT_CENTER -> {
                // A wider image fits the view width. For example, a 100x100 view and a 200x100
                // image give scale 0.5 and offsetY (100-50)/2 = 25.
                if (ratioSrc > ratioBounds) {
                    fillWidth = true
                    scaleX = scaleXToFit
                    scaleY = scaleXToFit
                    offsetY = (srcHeight - scaleY * dstHeight) / 2
                } else {
                    fillWidth = false
                    scaleX = scaleYToFit
                    scaleY = scaleYToFit
                    offsetX = (srcWidth - scaleX * dstWidth) / 2
                }
            }
            ScaleType.FIT_START -> {
                // The offsets stay at zero from reset, so the scaled image sits at the top-left.
                if (ratioSrc > ratioBounds) { // 图片是左右铺满来显示的
                    fillWidth = true
                    scaleX = scaleXToFit
                    scaleY = scaleXToFit
                } else {
                    fillWidth = false
                    scaleX = scaleYToFit
                    scaleY = scaleYToFit
                }
            }
            ScaleType.FIT_END -> {
                if (ratioSrc > ratioBounds) {
                    fillWidth = true
                    scaleX = scaleXToFit
                    scaleY = scaleXToFit
                    // The full leftover height, not half of it, pushes the image to the bottom
                    // edge.
                    offsetY = (srcHeight - scaleY * dstHeight)
                } else {
                    fillWidth = false
                    scaleX = scaleYToFit
                    scaleY = scaleYToFit
                    offsetX = srcWidth - scaleX * dstWidth
                }
            }
            ScaleType.FIT_XY -> { // 不等比例更改宽高
                val scale = Math.max(scaleXToFit, scaleYToFit)
                // Each axis scales on its own so the image exactly covers the view; fillWidth is
                // true when the width needs the larger factor.
                fillWidth = scaleXToFit > scaleYToFit
                scaleX = scaleXToFit
                scaleY = scaleYToFit
            }
            else -> {
                // MATRIX, the remaining type, gets the fit-width scale on both axes with no
                // offset.
                fillWidth = true
                scaleX = scaleXToFit
                scaleY = scaleXToFit
            }
        }
    }

    /**
     * Restores the identity state of no offset, scale 1 and fillWidth false; applyScaleType calls
     * it before each computation.
     */
    fun reset() {
        offsetX = 0f
        offsetY = 0f
        scaleX = 1f
        scaleY = 1f
        fillWidth = false
    }
}
