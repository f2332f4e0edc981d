package tv.athena.crash.api

interface ICrashConfig {
    fun getAppVersionIgnore(): String

    fun getDefaultUDBAppId(): Int

    fun getIsAppVersionValidate(): Boolean
}
