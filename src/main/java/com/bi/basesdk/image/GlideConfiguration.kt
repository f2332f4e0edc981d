package com.bi.basesdk.image

/** Switches of the app's Glide set-up. */
object GlideConfiguration {
    object GlideSwitches {
        /** When set, every load skips the disk cache. */
        @JvmStatic
        @Volatile
        var isDiskCacheDisabled: Boolean = false
    }
}
