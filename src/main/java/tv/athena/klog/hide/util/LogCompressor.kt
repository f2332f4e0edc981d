/*
 * Zips a .txt log file into a sibling .zip. The file, or a directory tree, is first written into a
 * .tmp zip archive, which is then renamed over any existing .zip. compressFile opens the output
 * stream, and addToZip walks the input recursively. Exceptions raised while adding entries are
 * logged instead of thrown.
 */
package tv.athena.klog.hide.util

import app.log2.errorWithThrowable
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * @annotation   ： compress File to Zip
 */
internal object LogCompressor{
    fun compress(srcFile: File) {
        val oldName = srcFile.name
        val parent = srcFile.parent
        // For "app.txt" in /logs this builds /logs/app.tmp; a name without ".txt" makes indexOf
        // return -1, so substring throws.
        val entryFilePath = parent + File.separator + oldName.substring(0, oldName.indexOf(".txt")) + ".tmp"
        compressFile(null, srcFile, entryFilePath)

        srcFile?.run {
            val entryFile = File(entryFilePath)
            val targetFile = File(parent + File.separator + oldName.substring(0, oldName.indexOf(".txt")) + ".zip")
            replaceFile(entryFile, targetFile)
        }
    }

    private fun addToZip(file: File, zipOutputSteam: ZipOutputStream, basePath: String) {
        if (file.isFile) {
            // Entry names are paths relative to the starting file and begin with its own name.
            zipOutputSteam.putNextEntry(ZipEntry(basePath))
            val fileInputStream = BufferedInputStream(FileInputStream(file))
            try {
            var realLength: Int
            val buffer = ByteArray(1024)
            while (true) {
                // read returns -1 at end of stream; each chunk holds at most 1024 bytes.
                realLength = fileInputStream.read(buffer, 0, 1024)
                if (realLength == -1) {
                    break
                }
                zipOutputSteam.write(buffer, 0, realLength)
            }
            } finally {
                fileInputStream.close()
            }
            zipOutputSteam.closeEntry()
        } else {
            val fileList = file.listFiles()
            if (fileList != null && fileList.isNotEmpty()) {
                for (fileTree in fileList) {
                    addToZip(fileTree, zipOutputSteam, basePath + File.separator + fileTree.name)
                }
            } else {
                // Directories that are empty or cannot be listed still get an entry, whose name
                // ends with the separator.
                zipOutputSteam.putNextEntry(ZipEntry(basePath + File.separator))
                zipOutputSteam.closeEntry()
            }
        }
    }

    private fun compressFile(zipOutputSteam: ZipOutputStream?, file: File, outPutFilePath: String) {
        val targetFile = File(outPutFilePath)
        var dest: ZipOutputStream? = zipOutputSteam
        // When no stream is passed in, a new one is opened on the target file; the finally block
        // flushes and closes the stream either way.
        if (null == dest) {
            dest = ZipOutputStream(FileOutputStream(targetFile))
        }
        try {
            addToZip(file, dest, file.name)

        } catch (e: Exception) {
            // Because failures are only logged, compress still renames whatever partial .tmp was
            // written.
            errorWithThrowable("LogCompress", "compressFile", e)
        } finally {
            try {
                dest!!.flush()
            } finally {
                dest!!.close()
            }
        }
    }

    private fun replaceFile(srcFile: File, destFile: File) {
        if (srcFile.exists()) {
            // The existing target is deleted first so that the rename can take its place.
            if (destFile.exists()) {
                destFile.delete()
            }
            srcFile.renameTo(destFile)
        }
    }
}
