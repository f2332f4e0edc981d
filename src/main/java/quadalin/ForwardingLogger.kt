/*
 * Passes debug and info messages to whatever MessageSink ContextProviderHolder currently supplies,
 * and drops them when it supplies none.
 */
package quadalin

import app.context.ContextProviderHolder
import app.context.MessageSink

class ForwardingLogger : MessageSink {
    override fun debug(
        from: String,
        msg: String
    ) {
        ContextProviderHolder.getMessageSink()?.debug(from, msg)
    }

    override fun info(
        from: String,
        msg: String
    ) {
        ContextProviderHolder.getMessageSink()?.info(from, msg)
    }

    companion object {
        @JvmField
        val instance = ForwardingLogger()

        fun debug(from: String, msg: String) = instance.debug(from, msg)

        fun info(from: String, msg: String) = instance.info(from, msg)
    }
}
