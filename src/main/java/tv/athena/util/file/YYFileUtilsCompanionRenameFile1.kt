package tv.athena.util.file

/**
 * 空回调，供 YYFileUtils.renameFile 使用
 */
internal val YYFileUtilsCompanionRenameFile1: () -> Unit = {}
