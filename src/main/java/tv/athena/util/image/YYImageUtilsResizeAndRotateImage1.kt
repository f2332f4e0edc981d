package tv.athena.util.image

/**
 * 空回调，供 YYImageUtils.resizeAndRotateImage 使用
 */
internal val YYImageUtilsResizeAndRotateImage1: () -> Unit = {}
