package app.context

import app.ad.AdSource

object ContextProviderHolder : ContextProvider {

    /**
     * Until delegate is set, every property is null and isReady is false. The empty-string
     * defaults are overridden here.
     */
    var delegate: ContextProvider? = null

    override val context
        get() = delegate?.context

    override val appId: String?
        get() = delegate?.appId

    override val sink: MessageSink?
        get() = delegate?.sink

    override val processName: String?
        get() = delegate?.processName

    override val config: AdSource?
        get() = delegate?.config

    override val isReady: Boolean
        get() = delegate?.isReady ?: false
}
