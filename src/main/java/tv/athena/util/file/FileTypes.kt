/*
 * Holds shared extension constants, a map from extensions to MIME types filled once when the
 * companion initializes, and a check that treats a path as valid only when the file exists and is
 * non-empty. AudioFileUtils extends this class.
 */
package tv.athena.util.file

import java.io.File
import tv.athena.util.StringUtils

public open class FileTypes {
    public companion object {
        /**
         * 文件是否有效
         * @param filePath
         * @return boolean true: 文件有效 false：文件无效
         */
        @JvmStatic
        public fun isFileValid(filePath: String): Boolean {
            var retValue = false
            // Input that StringUtils.isEmpty accepts returns false before any File is built.
            if (StringUtils.isEmpty(filePath)) {
                return retValue
            }
            try {
                val cFile = File(filePath)
                // A zero-byte file counts as invalid. Any exception is swallowed and leaves the
                // result false.
                if (cFile.exists() && cFile.length() > 0)
                    retValue = true
            } catch (ex: Exception) {
            }

            return retValue
        }

        /**
         * 音频文件扩展名
         */
        public const val AUD_EXTENSION : String = ".aud"

        /**
         * 图片文件扩展名
         */
        public const val JPG_EXTENSION : String = ".jpg"

        /**
         * 打包的扩展名
         */
        public const val ZIP_EXTENSION : String = ".zip"

        /**
         * 扩展名对应的 MIME 类型
         */
        @JvmField
        public val MIME_TYPES : HashMap<String, String> = HashMap<String, String>()

        /**
         * Keys keep the leading dot and are lowercase, so lookups must use the same form. For
         * example, .aud and .spx both map to audio/speex.
         */
        init {
            MIME_TYPES.put(ZIP_EXTENSION, "application/zip")
            MIME_TYPES.put(".bmp", "image/bmp")
            MIME_TYPES.put(".gif", "image/gif")
            MIME_TYPES.put(".jpe", "image/jpeg")
            MIME_TYPES.put(".jpeg", "image/jpeg")
            MIME_TYPES.put(".jpg", "image/jpeg")
            MIME_TYPES.put(".png", "image/png")
            MIME_TYPES.put(".speex", "audio/speex")
            MIME_TYPES.put(".spx", "audio/speex")
            MIME_TYPES.put(AUD_EXTENSION, "audio/speex")
        }

    }

}
