package com.bi.basesdk.service

import tv.athena.core.axis.Axis

/** The services of the app, as the service locator (Axis) has them; a missing one is an error. */
class ServiceManager private constructor() {

    fun <T> getService(clazz: Class<T>): T =
            Axis.getService(clazz) ?: throw IllegalStateException("no service for ${clazz.name}")

    companion object {
        private val INSTANCE = ServiceManager()

        @JvmStatic
        fun instance(): ServiceManager = INSTANCE

        @JvmStatic
        fun getInstance(): ServiceManager = INSTANCE
    }
}
