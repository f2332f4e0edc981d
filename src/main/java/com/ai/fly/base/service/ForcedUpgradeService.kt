/*
 * Declares a service that checks for a forced upgrade from an activity.
 */
package com.ai.fly.base.service

import android.app.Activity
import androidx.annotation.Keep

@Keep
interface ForcedUpgradeService {

    fun checkForcedUpgrade(activity: Activity)

}
