package com.ai.fly.material.home

/**
 * The device's advertising id (AAID) that ad links carry. It comes from Play services' ad id
 * client, which this build has not (no Play services on this machine), so it is empty.
 */
object AaidHelper {
    @JvmStatic
    fun getAaid(): String = ""
}
