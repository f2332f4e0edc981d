/*
 * Declares a keyed configuration store. It has typed getters that fall back to a default, an init
 * call, and per-key listeners called through FireBaseConfigChangedCallBack.
 */
package com.yy.mobile.service

import androidx.annotation.Keep

@Keep
interface AppConfigService {
    fun initConfig()

    fun getBoolean(key: String, def: Boolean = false): Boolean

    fun getInt(key: String, def: Int = 0): Int

    fun getLong(key: String, def: Long = 0): Long

    fun getString(key: String, def: String): String

    /**
     * This form takes no default and may return null.
     */
    fun <T> get(key: String, cls: Class<T>): T?

    fun <T> get(key: String, cls: Class<T>, def: T?): T?

    fun registerKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack)

    fun unRegisterKeyChanged(key: String, callBack: FireBaseConfigChangedCallBack)
}
