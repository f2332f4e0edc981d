/*
 * Declares one callback that reports a named event with its category, duration and message.
 */
package push.callback

interface EventReporter {
    fun reportEvent(category: String, duration: Long, eventName: String, message: String)
}
