package tv.athena.util.image

/**
 * 空回调，供 YYImageUtils.resizeImage 使用
 */
internal val YYImageUtilsResizeImage1: () -> Unit = {}
