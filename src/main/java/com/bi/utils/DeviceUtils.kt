package com.bi.utils

import android.os.Build

/** Facts of the device. */
object DeviceUtils {
    /** The maker and model, e.g. "Google Pixel 7". */
    @JvmStatic
    fun getPhoneModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
