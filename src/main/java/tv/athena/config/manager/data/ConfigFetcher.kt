package tv.athena.config.manager.data

/**
 * 获取BSS平台数据
 */
interface ConfigFetcher {

    /**
     * 空实现的配置服务
     */
    fun updateConfigs(response: ConfigResponse) {}

    /**
     * 获取配置数据
     */
    fun getConfigs(
        request: ConfigRequest,
        onResponse: (ConfigResponse) -> Unit,
        onError: ((Throwable?) -> Unit)? = null
    )

}
