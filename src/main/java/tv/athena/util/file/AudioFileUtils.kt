/*
 * Supplies audio extension constants, a pattern matching any character outside A-Z, a-z and 0-9,
 * and folder helpers. isWritableFolder goes through createFolder, so a missing folder is created
 * before its write permission is checked.
 */
package tv.athena.util.file

import java.io.File
import java.util.regex.Pattern

public class AudioFileUtils : FileTypes() {

    object Holder { }

    public companion object {
        /**
         * AAC音频文件扩展名
         */
        public const val AAC_EXTENSION : String = ".aac"

        /**
         * WAV音频文件扩展名
         */
        public const val WAV_EXTENSION : String = ".wav"

        /**
         * M4A音频文件扩展名
         */
        public const val M4A_EXTENSION : String = ".m4a"

        /**
         * 判断是否可写文件夹
         * @param strFolder
         * @return boolean
         */
        @JvmStatic
        public fun isWritableFolder(strFolder: String): Boolean {
            val ret: Boolean
            // A failed creation returns false without ever calling canWrite.
            ret = if (!createFolder(strFolder))
                false
            else
                File(strFolder).canWrite()
            return ret
        }

        /**
         * 创建文件夹
         * @param path
         * @return boolean
         */
        @JvmStatic
        public fun createFolder(path: String): Boolean {
            val file = File(path)
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                return file.mkdirs()
            }
            // Any existing path counts as success here, whether it is a folder or a plain file.
            return true
        }

        /**
         * 匹配非字母数字的字符
         */
        public val pattern : Pattern = Pattern.compile("[^A-Za-z0-9]")

    }
}
