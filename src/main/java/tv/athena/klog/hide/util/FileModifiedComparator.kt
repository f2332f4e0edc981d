/*
 * Sorts files newest first by last-modified time; a null or nonexistent file sorts after every
 * existing one, and two such files compare equal.
 */
package tv.athena.klog.hide.util

import java.io.File
import java.util.Comparator
import java.util.regex.Pattern

/**
 * 文件最后一次修改时间比较器
 */
internal class FileModifiedComparator : Comparator<File> {

    @Suppress("unused")
    private val TIME_REGEX = Pattern.compile("(19|20)\\d{2}_[0-1][0-9]_[0-9]{2}_[0-9]{2}_[0-9]{2}")

    override fun compare(file1: File?, file2: File?): Int {
        val noFile1 = null == file1 || !file1.exists()
        val noFile2 = null == file2 || !file2.exists()

        if (noFile1 && noFile2) return 0
        if (noFile1) return 1
        if (noFile2) return -1

        val modified2 = file2!!.lastModified()
        val modified1 = file1!!.lastModified()

        // Example: modified1 = 2000 and modified2 = 1000 give -1, so file1 comes first.
        return if (modified2 < modified1) -1 else if (modified2 == modified1) 0 else 1
    }

}
