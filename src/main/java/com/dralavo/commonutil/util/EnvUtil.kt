package com.dralavo.commonutil.util

/** Whether the app runs against the test servers: set by the system property "mvbit.test.env". */
object EnvUtil {
    @JvmStatic
    fun isTestEnv(): Boolean = java.lang.Boolean.getBoolean("mvbit.test.env")
}
