package tv.athena.util.file

/**
 * 空回调，供 YYFileUtils.saveBitmap 使用
 */
internal val YYFileUtilsCompanionSaveBitmap1: () -> Unit = {}
