/*
 * Receiver for tagged info and debug messages, obtained through ContextProvider.getSink.
 */
package app.context

interface MessageSink {
    fun info(tag: String, message: String)

    fun debug(tag: String, message: String)
}
