package tv.athena.util.file

/**
 * 空回调，供 BasicFileUtils.renameFile 使用
 */
internal val BasicFileUtilsCompanionRenameFile1: () -> Unit = {}
