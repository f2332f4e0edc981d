/*
 * Coordinates the log flush before a feedback upload. flushLogs flushes this process's logs on a
 * coroutine. When multi-process logging is supported, it also broadcasts a start to other
 * processes and posts a 3000 ms forced upload. processNames holds the processes reported as
 * flushing. When a removal leaves the list empty, the fallback is cancelled and a 500 ms check is
 * posted that uploads. doUpload acts only while this task is still the registry's last task and
 * then clears it, so a later call does nothing.
 */
package tv.athena.feedback.hide.logflush

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import support.common.feedback.flush.LogFlushRegistry
import support.common.log.api.Logger
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 当一个反馈发出时 启动的日志 flush 流程
 */
internal class LogFlushTask(var feedbackData: FeedbackData) {

    val TAG = "LogFlushTask"

    /**
     * Receivers compare this id with the registry's last task to accept a broadcast.
     */
    val taskId = hashCode()

    val processNames: LinkedList<String> = LinkedList()

    private val handler = Handler(Looper.getMainLooper())

    val currentProcessName: String? = ProcessorUtils.getMyProcessName()

    private val checkIntervalMs = 500L

    private val forceUploadDelayMs = 3000L

    /**
     * This is set once the fallback fires, so checkRunnable will not upload a second time.
     */
    var forceUpload = false

    fun flushLogs() {
        if (LogFlushRegistry.instance.supportMultiProcessLog()) {
            handler.postDelayed(forceUploadRunnable, forceUploadDelayMs)
            sendFlushBroadcast(RuntimeInfo.getAppContext())
        }
        val task = CoroutinesTask<Unit> {
            Logger.log(TAG, "反馈前的最后一条日志")
            Axis.getService(ILogService::class.java)?.flushBlocking(1000L)
            Logger.log(TAG, "flushBlocking 完成")

        }
        task.runOn(CoroutinesTask.defaultContext)
        task.onResponse {
            val registry = LogFlushRegistry.instance
            Logger.log(TAG, "supportMultiProcessLog ${registry.supportMultiProcessLog()}")
            if (!registry.supportMultiProcessLog()) {
                //不支持多进程时直接进行上传
                doUpload()
            } else {
                // The own name was never added, so this removal changes nothing in the list. It
                // still triggers scheduleCheck, which posts the check right away if no other
                // process has responded.
                removeProcessName(currentProcessName)
            }

        }
        task.run()
    }

    private val checkRunnable = Runnable {
        //检查一下进程有没有都flush完毕
        if (processNames.size == 0 && !forceUpload) {
            doUpload()
        }
    }

    private val forceUploadRunnable = Runnable {
        Logger.log(TAG, "forceStartUploadRunnable")
        forceUpload = true
        doUpload()
    }

    fun removeProcessName(processName: String?) {
        processNames.remove(processName)
        scheduleCheck()
    }

    fun addProcessName(processName: String) {
        processNames.add(processName)
    }

    private fun sendFlushBroadcast(app: Context) {
        val intent = Intent(FeedbackEventBroadcastreceiver.startFlushAction)
        intent.putExtra(FeedbackEventBroadcastreceiver.extraSendProcess, currentProcessName)
        intent.putExtra(FeedbackEventBroadcastreceiver.extraOriginProcess, currentProcessName)
        intent.putExtra(FeedbackEventBroadcastreceiver.extraFlushTaskId, taskId)
        app.sendBroadcast(intent)
    }

    /**
     * The id comparison stops a task that is no longer last from uploading. Clearing the registry
     * makes any repeated call find no task.
     */
    private fun doUpload() {
        val registry = LogFlushRegistry.instance
        val lastFeedbackTask = registry.getLastTask()
        if (lastFeedbackTask != null) {
            Logger.info(TAG, "准备执行打包上传逻辑 this.id: ${taskId}" + lastFeedbackTask.taskId)
            if (taskId == lastFeedbackTask.taskId) {
                Logger.info(TAG, "开始执行打包上传逻辑")
                val job =
                    LogUploadTask(feedbackData)
                job.execute()
                registry.setLastTask(null)
            }
        }
    }

    /**
     * Example: responses from "a" and "b" give a list of two. Removing "a" leaves one name and
     * nothing is scheduled. Removing "b" empties the list, so the 3000 ms fallback is replaced by
     * a check 500 ms later. That check uploads only if no new response has arrived in the
     * meantime.
     */
    private fun scheduleCheck() {
        if (processNames.size == 0) {
            handler.removeCallbacks(checkRunnable)
            handler.removeCallbacks(forceUploadRunnable)
            handler.postDelayed(checkRunnable, checkIntervalMs)
        }
    }


}
