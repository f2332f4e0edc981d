/*
 * Config entry naming one interactive ad platform and its switch.
 */
package com.ai.fly.material.home.interactive

import androidx.annotation.Keep

@Keep
data class InteractivePlatform(
    val type: String?,
    val stateOn: Boolean = false
)
