package com.yy.mobile.http.download

import java.io.File

/** Where a file download stands: the target file, the percent done (0 to 100) and whether it is complete. */
class FileInfo(@JvmField val mFile: File, @JvmField val mProgress: Int, @JvmField val mIsDone: Boolean)
