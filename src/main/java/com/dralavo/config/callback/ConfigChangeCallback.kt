package com.dralavo.config.callback

/** Told when a remote config key changes; gets the key's new value. */
interface ConfigChangeCallback {
    fun keyChanged(settings: String)
}
