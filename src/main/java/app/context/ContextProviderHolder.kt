package app.context

import app.ad.AdSource

object ContextProviderHolder : ContextProvider {

    /**
     * Until the delegate is set, every getter returns null and isReady is false. The empty-string
     * defaults are overridden here.
     */
    private var delegate: ContextProvider? = null

    fun setDelegate(provider: ContextProvider?) {
        delegate = provider
    }

    override fun getContext() = delegate?.getContext()

    override fun getAppId(): String? = delegate?.getAppId()

    override fun getAppKey(): String? = delegate?.getAppKey()

    override fun getSink(): MessageSink? = delegate?.getSink()

    fun getMessageSink(): MessageSink? = getSink()

    override fun getProcessName(): String? = delegate?.getProcessName()

    override fun getConfig(): AdSource? = delegate?.getConfig()

    override fun isReady(): Boolean = delegate?.isReady() ?: false
}
