package com.dralavo.davinci

import android.content.Intent
import app.sticker.api.ResourceService

/**
 * What the host gives the editor (DavinciRegistry.initWithOption): the result screen, the theme,
 * the watermark, and the classes of its pluggable services, built by reflection.
 */
class DavinciOption(
    val davinciLog: Class<out LogSink>,
    val davinciService: Class<out ResourceService>,
    val dialogFactory: Class<out DialogHelper>,
    val davinciAd: Class<out ActivityHelper>? = null,
    val imagePicker: Class<out FragmentNavigator>? = null,
    val segmentClass: Class<out BitmapFilter>? = null,
    val statisticClass: Class<out AnalyticsTracker>? = null,
    val isDebug: Boolean = false,
    val intent: Intent? = null,
    val finishActivityWhenCompleted: Boolean = false,
    val activityThemeStyle: Int? = null,
    val useWatermark: Boolean = false,
    val watermarkUri: String? = null
)
