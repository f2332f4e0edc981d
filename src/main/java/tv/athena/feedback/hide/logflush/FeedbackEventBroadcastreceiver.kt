/*
 * Handles a three-step broadcast exchange that flushes logs in other processes before a feedback
 * is packaged. On a start broadcast, the process replies with a response broadcast, flushes its
 * log service on a coroutine, and then broadcasts an end. Response and end broadcasts add or
 * remove the sender's name on the registry's last LogFlushTask, but only when the task ids match.
 * Every action is ignored unless the intent's origin-process extra differs from this process's
 * name and shares its prefix before ':'.
 */
package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import support.common.feedback.flush.LogFlushRegistry
import support.common.log.api.Logger
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.ProcessorUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 分发一个 Feedback 打包前的日志 flush 广播
 */
internal class FeedbackEventBroadcastreceiver : BroadcastReceiver() {


    /**
     * LogFlushTask builds the start intent from startFlushAction and the three extra keys. The
     * response and end actions stay private because only this receiver sends them.
     */
    companion object {
        val startFlushAction = "FEEDBACK_START_FLUSH_LOG_ACTION"

        private val responseStartFlushAction = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION"

        private val endFlushAction = "FEEDBACK_END_FLUSH_LOG_ACTION"

        val extraSendProcess = "EXTRA_SEND_PROCESS"

        val extraOriginProcess = "EXTRA_ORIGIN_PROCESS"

        val extraFlushTaskId = "EXTRA_FLUSH_TASK_ID"
    }

    val TAG = "FeedbackEventBroadcastreceiver"

    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug(TAG, "onReceive action ${intent}.action")
        Logger.debug(TAG, "getMyProcessName ${ProcessorUtils.getMyProcessName()} EXTRA_SEND_PROCESS ${intent.getStringExtra(extraSendProcess)}")
        // Example: with origin "com.app:push" and this process "com.app", the names differ and
        // both prefixes are "com.app", so the intent is handled. An intent whose origin equals
        // this process's name is skipped.
        if (ProcessorUtils.getMyProcessName() != intent.getStringExtra(
                extraOriginProcess
            )
        ) {
            //仅处理来自其他进程且进程名前缀相同的广播
            if (intent.getStringExtra(
                    extraOriginProcess
                ).split(':')[0] == ProcessorUtils.getMyProcessName()!!.split(':')[0]) {
                // Any other action falls through with no effect.
                when (intent.action) {
                    startFlushAction -> {
                        onReceiveStartFlush(context, intent)
                    }
                    responseStartFlushAction -> {
                        //收到子进程传回来的response
                        onReceiveResponseStartFlush(context, intent)
                    }
                    endFlushAction -> {
                        //收到子进程传回来的加收请求
                        onReceiveEndFlush(context, intent)
                    }
                }
            }
        }

    }

    /**
     * The task id extra defaults to 0 when it is missing. LogFlushTask.removeProcessName also
     * schedules the upload check.
     */
    private fun onReceiveEndFlush(context: Context, intent: Intent) {
        Logger.debug(TAG, "onReceiveEndFlush")
        val lastFeedbackTask = LogFlushRegistry.instance.getLastTask()
        if (lastFeedbackTask != null && lastFeedbackTask.taskId == intent.getIntExtra(extraFlushTaskId, 0)) {
            lastFeedbackTask.removeProcessName(intent.getStringExtra(extraSendProcess))
        }
    }

    /**
     * LinkedList.add keeps duplicates, so a repeated response adds the same name twice, and each
     * removal drops only one copy.
     */
    private fun onReceiveResponseStartFlush(context: Context, intent: Intent) {
        Logger.debug(TAG, "onReceiveResponseStartFlush")
        val lastFeedbackTask = LogFlushRegistry.instance.getLastTask()
        if (lastFeedbackTask != null && lastFeedbackTask.taskId == intent.getIntExtra(extraFlushTaskId, 0)) {
            lastFeedbackTask.addProcessName(intent.getStringExtra(extraSendProcess))
        }
    }

    /**
     * The reply is sent before flushing starts. The end broadcast goes out from both onError and
     * onResponse, so it is sent whether the bounded 1000 ms flush succeeds or fails. If no
     * ILogService is registered, the safe call gives null instead of throwing.
     */
    private fun onReceiveStartFlush(context: Context, intent: Intent) {
        sendResponseStartFlush(context, intent)
        val task = CoroutinesTask { Axis.getService(ILogService::class.java)?.flushBlocking(1000L) }
        task.runOn(CoroutinesTask.defaultContext)
        task.resultOn(CoroutinesTask.defaultContext)
        task.onError {
            sendEndFlush(context, intent)
        }
        task.onResponse {
            sendEndFlush(context, intent)
        }
        task.run()
    }

    /**
     * Roles are swapped here: this process becomes the sender and the incoming sender becomes the
     * origin. The task id is copied through so the other side can match it.
     */
    private fun sendEndFlush(context: Context, intent: Intent) {
        Logger.debug(TAG, "sendEndFlush")
        val responseIntent = Intent(endFlushAction)
        responseIntent.putExtra(extraSendProcess, ProcessorUtils.getMyProcessName())
        responseIntent.putExtra(extraOriginProcess, intent.getStringExtra(extraSendProcess))
        responseIntent.putExtra(extraFlushTaskId, intent.getIntExtra(extraFlushTaskId, 0))
        context.sendBroadcast(responseIntent)
    }

    /**
     * This builds the same swapped sender, origin and task id extras as sendEndFlush, but with the
     * response action.
     */
    private fun sendResponseStartFlush(context: Context, intent: Intent) {
        Logger.debug(TAG, "sendResponseStartFlush")
        val responseIntent = Intent(responseStartFlushAction)
        responseIntent.putExtra(extraSendProcess, ProcessorUtils.getMyProcessName())
        responseIntent.putExtra(extraOriginProcess, intent.getStringExtra(extraSendProcess))
        responseIntent.putExtra(extraFlushTaskId, intent.getIntExtra(extraFlushTaskId, 0))
        context.sendBroadcast(responseIntent)
    }

}
