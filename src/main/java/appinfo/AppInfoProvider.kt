/*
 * Declares what the app exposes about itself: build time, Android context and debug flag.
 */
package appinfo

import android.content.Context

interface AppInfoProvider {
    fun getBuildTime(): Long

    fun getContext(): Context

    fun isDebug(): Boolean

    companion object
}
