/*
 * Singleton crash configuration that returns fixed constants: an empty version-ignore string, a
 * default app id of zero and version validation turned on.
 */
package tv.athena.crash.impl

import tv.athena.crash.api.ICrashConfig

object CrashConfigImpl : ICrashConfig {
    override fun getAppVersionIgnore(): String = ""
    override fun getDefaultUDBAppId(): Int = 0
    override fun getIsAppVersionValidate(): Boolean = true

}
