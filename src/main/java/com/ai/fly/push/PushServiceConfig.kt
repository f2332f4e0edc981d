/*
 * Supplies per-app push settings: test host, icons, logging, offline fetch and custom host.
 */
package com.ai.fly.push

interface PushServiceConfig {

    fun testEnvIp(): String?

    fun largeIconRes(): Int

    fun smallIconRes(): Int

    fun yunLogOpen(): Boolean

    fun logDir(): String?

    fun fetchOutLinMsgEnable(): Boolean

    fun customHost(): String?
}
