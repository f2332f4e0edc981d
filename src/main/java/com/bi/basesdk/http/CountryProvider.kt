package com.bi.basesdk.http

import java.util.Locale

/** The country that the app's requests and reports name: the device's locale country, upper case. */
object CountryProvider {

    @JvmStatic
    fun country(): String = Locale.getDefault().country.uppercase(Locale.US)
}
