package music

import com.bi.musicstore.music.utils.MusicStoreUtils
import java.io.File

/** Where a music file came from, as the statistics name it. */
object MusicUpload {
    /** "1" a music of the music store (its download directory), "2" another file of the device, "0" no file. */
    @JvmStatic
    fun uploadType(path: String?): String = when {
        path.isNullOrEmpty() -> "0"
        File(path).absolutePath.startsWith(MusicStoreUtils.musicStoreDir) -> "1"
        else -> "2"
    }
}
