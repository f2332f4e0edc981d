package com.ai.material.videoeditor3

/** The template editor's export settings chosen at start: software (true) or hardware H.264 encoding. */
object VideoEditor3Config {
    @Volatile
    private var softEncode = false

    @JvmStatic
    fun setSoftEncode(enabled: Boolean) {
        softEncode = enabled
    }

    @JvmStatic
    fun isSoftEncode(): Boolean = softEncode
}
