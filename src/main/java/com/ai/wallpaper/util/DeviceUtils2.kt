package com.ai.wallpaper.util

/** Which devices use the screen state detector and which need the late user-present event. */
object DeviceUtils2 {
    /** The detector polls the keyguard, which every supported version answers. */
    @JvmStatic
    fun isDetectorSupported(): Boolean = true

    /** No device is known here to send USER_PRESENT before the keyguard is gone. */
    @JvmStatic
    fun isAffectedDevice(): Boolean = false
}
