package config

import com.dralavo.config.RemoteConfigCenter

/** Remote switches of sharing videos. */
object VideoShareConfig {
    /** Saving keeps the gallery copy's path (true) rather than the downloaded file's. */
    fun isNewSaveFlow(): Boolean = RemoteConfigCenter.getBoolean("video_share_new_save_flow", true)
}
