package app.venus.download

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/** Unzips a zip file into a directory; an entry that would land outside it fails the unzip. */
internal fun unzip(zipFilePath: String, dirPath: String) {
    val dir = File(dirPath).canonicalFile
    dir.mkdirs()
    ZipInputStream(File(zipFilePath).inputStream().buffered()).use { zip ->
        var entry = zip.nextEntry
        while (entry != null) {
            val out = File(dir, entry.name).canonicalFile
            if (!out.path.startsWith(dir.path + File.separator)) throw IOException("bad zip entry ${entry.name}")
            if (entry.isDirectory) out.mkdirs() else {
                out.parentFile?.mkdirs()
                out.outputStream().use { zip.copyTo(it) }
            }
            entry = zip.nextEntry
        }
    }
}
