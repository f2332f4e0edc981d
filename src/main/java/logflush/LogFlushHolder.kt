package logflush

import tv.athena.klog.api.IKLogFlush
import tv.athena.klog.hide.util.LogTaskController

/** The flush hook of the log writer. */
object LogFlushHolder {
    val logFlush: IKLogFlush
        get() = LogTaskController.instance.flusher
}
