package tv.athena.util.image

/**
 * 空回调，供 YYImageUtils.getGrayBmp 使用
 */
internal val YYImageUtilsGetGrayBmp2: () -> Unit = {}
