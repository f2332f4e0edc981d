/*
 * Implements the klog flush hook by clearing a shared pending flag and waking a parked flush
 * thread. Both fields must be assigned before flush is called.
 */
package logservice

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.LockSupport

import tv.athena.klog.api.IKLogFlush

class LogFlushGate : IKLogFlush {
    lateinit var pending: AtomicBoolean
    lateinit var flushThread: Thread

    override fun flush(async: Boolean) {
        // compareAndSet clears the flag only when it is true, so repeated flushes leave it false.
        // The unpark still runs every time.
        pending.compareAndSet(true, false)
        LockSupport.unpark(flushThread)
    }
}
