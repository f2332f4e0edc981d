package storage

import com.dralavo.commonutil.system.RuntimeContext
import java.io.File

/** The app's storage directories: its root on the external storage (the app's files when there is none) and its effects under it. */
object StoragePaths {

    @JvmStatic
    fun getRootDir(): String {
        val context = RuntimeContext.getApplicationContext()
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }

    @JvmStatic
    fun getEffectDir(): String = getRootDir() + File.separator + "effect"
}
