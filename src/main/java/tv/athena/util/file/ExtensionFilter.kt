/*
 * Accepts names whose lowercased form contains extension anywhere, not just at the end; set
 * extension first.
 */
package tv.athena.util.file

import java.io.File
import java.io.FilenameFilter

internal class ExtensionFilter : FilenameFilter {
    lateinit var extension: String

    override fun accept(file: File?, filename: String): Boolean {
        val lowerName = filename.toLowerCase()
        return lowerName.indexOf(extension, 0, false) != -1
    }

}
