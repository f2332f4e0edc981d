/*
 * Declares the remote config contract: one of the init overloads takes a default-value resource
 * id, with an optional debug flag and fetch interval in seconds, and values are then read
 * synchronously by key or observed as LiveData.
 */
package mt.service.config

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

@Keep
interface IFirebaseRemoteConfig {

    /**
     * 初始化Firebase Remote Config配置
     */
    fun init(defaultResId: Int)

    fun init(defaultResId: Int, debug: Boolean)

    fun init(defaultResId: Int, debug: Boolean, fetchIntervalSeconds: Long)

    /**
     * 同步获取指定key对应的value
     */
    fun getValue(key: String): String

    /**
     * 同步获取指定key对应的value
     * 如果没有配置，则取defaultValue
     */
    fun getValue(key: String, defaultValue: String): String

    /**
     * 根据key获取其对应文案
     */
    fun getValueLiveData(key: String): MutableLiveData<String>

}
