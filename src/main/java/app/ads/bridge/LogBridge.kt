/*
 * Forwards info and debug messages to the sink currently held in ContextProviderHolder; with no
 * sink set, the message is dropped. log is an alias for info.
 */
package app.ads.bridge

import app.context.ContextProviderHolder
import app.context.MessageSink

/**
 * 将 MessageSink 调用转发给 ContextProviderHolder 中配置的 sink
 *
 */
object LogBridge : MessageSink {

    override fun info(tag: String, msg: String) {
        ContextProviderHolder.getSink()?.info(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        ContextProviderHolder.getSink()?.debug(tag, msg)
    }

    fun log(tag: String, msg: String) = info(tag, msg)

}
