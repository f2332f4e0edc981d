package vod.cache

import android.util.Log
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.vod.manager.SmallVideoPrepareManager
import tv.athena.util.common.FileUtils
import java.io.File

object VodVideoCache {
    var cacheDir: File? = null
        set(value) {
            // a null value falls back to the app cache dir; the old dir stays if there is no context
            if (value == null) {
                RuntimeContext.getContext()?.cacheDir?.let { cacheDir ->
                    field = File(cacheDir, ".vflyVideo")
                }
            } else {
                field = value
            }

            // Runs after either branch, so a directory kept from before is also checked and
            // created if absent.
            field?.let {
                // A mkdirs failure is only logged, and the field keeps that directory.
                if (!it.exists() && !it.mkdirs()) {
                    Log.e("VodVideoCache", "video cache dir error !")
                }
            }
        }

    /*
     * delete every cached video file except the one the prepare manager currently holds
     */
    fun clearStaleFiles() {
        // Nothing is deleted when cacheDir is null or listFiles cannot list it.
        cacheDir?.listFiles()?.forEach { file ->
            if (file.name != SmallVideoPrepareManager.getInstance().getCurrentFileName()) {
                FileUtils.delete(file)
            }
        }
    }
}
