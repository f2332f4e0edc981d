package tv.athena.klog.api

/**
 * @annotation   ： Log Flush Listener
 */
interface IKLogFlush{

    /**
     * LogEntry holds an optional flusher of this type, cleared on reset.
     */
    fun flush(immediate: Boolean)

}
