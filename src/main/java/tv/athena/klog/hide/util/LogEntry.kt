/*
 * Holds the fields of one log record and recycles instances through a shared, synchronized, singly
 * linked free list of at most 50 entries. obtain pops the head of the list or allocates a new
 * entry. reset clears the fields and pushes the entry back while the list has room.
 */
package tv.athena.klog.hide.util

import tv.athena.klog.api.IKLogFlush

/**
 * @annotation   ： an entry of log message, pooled for reuse
 */
class LogEntry {
    var level : Int = 0
    var count = 0
    var tag: String = ""
    var message: String = ""
    var file: String = ""
    var method: String = ""
    var line: Int = 0
    var pid: Int = 0
    var time: Long = 0
    var cost :Long = 0
    var flag: Boolean = false
    var priority :Int = 0
    var thread: String = ""   // 日志记录所在线程名
    var className: String = ""
    var threadName: String = ""
    var stackTrace: String = ""
    var flusher: IKLogFlush? = null
    var extra : String = ""
    var args: Array<out Any> = arrayOf("")
    var enabled : Boolean= true
    var prefix  : String = ""

    /**
     * Links pooled entries; it is null for an entry handed out by obtain.
     */
    var next: LogEntry? = null

    /**
     * Clears every field except level and prefix; after the push, obtain may hand the entry out
     * again.
     */
    fun reset(){
        count = 0
        tag = ""
        message = ""
        file = ""
        method = ""
        line = 0
        pid = 0
        time = 0
        cost = 0
        flag = false
        priority = 0
        thread = ""
        className = ""
        threadName = ""
        stackTrace = ""
        flusher = null
        extra = ""
        args = arrayOf("")
        enabled = true

        synchronized(LogEntry::class.java){
            // Once 50 entries are pooled, later resets leave the entry out of the pool.
            if (poolSize < MAX_POOL_SIZE) {
                next = pool
                pool = this
                poolSize += 1
            }
        }

    }

    companion object {
        private const val MAX_POOL_SIZE = 50

        private var pool: LogEntry? = null
        private var poolSize = 0

        fun obtain() : LogEntry{
            synchronized(LogEntry::class.java) {
                pool?.also {
                    val repay = it
                    pool = repay.next
                    repay.next = null
                    poolSize--
                    return repay
                }
            }
            return LogEntry()
        }
    }
}
