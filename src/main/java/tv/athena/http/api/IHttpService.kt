/*
 * Defines the entry point that builds implementations of API interfaces, plus a fluent config
 * whose setters return the config itself.
 */
package tv.athena.http.api

import java.util.concurrent.TimeUnit

/**
 * @annotation   ： 封装的网络库的唯一对外接口，用于创建指定interface的实例
 */
@Suppress("UNCHECKED_CAST")
interface IHttpService {

    /**
     * 提供配置能力
     */
    interface IHttpConfig {
        fun setConnectTimeout(time: Long, unit: TimeUnit): IHttpConfig
        fun setWriteTimeout(time: Long, unit: TimeUnit): IHttpConfig
        fun setReadTimeout(time: Long, unit: TimeUnit): IHttpConfig
        fun addHeader(key: String, value: String): IHttpConfig
        /**
         * Ends the chain and returns the configured service.
         */
        fun apply(): IHttpService

        companion object
    }

    /**
     * 创建指定的Api interface
     */
    fun <T> create(clazz: Class<T>): T

    fun getConfig(): IHttpConfig

}
