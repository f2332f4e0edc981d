package app.player

import com.dralavo.commonutil.system.RuntimeContext
import com.yy.transvod.player.PlayerOptions
import java.io.File

/** The feed's player options: the video cache in the app's cache directory. */
class PlayerOptionsBuilder {
    fun build(): PlayerOptions = PlayerOptions().apply {
        cacheDirectory = File(RuntimeContext.getApplicationContext().cacheDir, "vod_cache").absolutePath
    }
}
