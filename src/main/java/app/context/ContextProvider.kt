package app.context

import android.content.Context
import app.ad.AdSource

/**
 * appId and processName default to empty strings unless an implementation overrides them.
 */
interface ContextProvider {

    val context: Context?

    val appId: String?
        get() = ""

    val sink: MessageSink?

    val processName: String?
        get() = ""

    val config: AdSource?

    val isReady: Boolean

}
