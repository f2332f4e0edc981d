package tv.athena.util.image

/**
 * 空回调，供 YYImageUtils.decodeResource 使用
 */
internal val YYImageUtilsDecodeResource2: () -> Unit = {}
