package com.bi.basesdk.location

import android.location.Location

/** Reads a fix's coordinates (PutLocationOnVideo puts them on the video). */
object LocationHelper {
    @JvmStatic
    fun getLatitude(location: Location): Double = location.latitude

    @JvmStatic
    fun getLongitude(location: Location): Double = location.longitude
}
