package app.context

import android.content.Context
import app.ad.AdSource

/**
 * appId, appKey and processName default to empty strings unless an implementation overrides them.
 */
interface ContextProvider {

    fun getContext(): Context?

    fun getAppId(): String? = ""

    fun getAppKey(): String? = ""

    fun getSink(): MessageSink?

    fun getProcessName(): String? = ""

    fun getConfig(): AdSource?

    fun isReady(): Boolean

}
