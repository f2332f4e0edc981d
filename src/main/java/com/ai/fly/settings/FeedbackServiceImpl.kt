/*
 * Builds the feedback text, attaches the uid and guid, registers a log flush task as the
 * registry's last task, and runs it. All of this sits inside fromCallable, so nothing happens
 * until the returned Observable is subscribed. The work then runs on the subscriber's thread
 * unless a scheduler is given.
 */
package com.ai.fly.settings

import com.ai.fly.base.service.CommonService
import com.ai.fly.login.LoginService
import io.reactivex.Observable
import support.common.feedback.flush.LogFlushRegistry
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.LogFlushTask

/** Feedback goes out through the feedback log flush: the logs are flushed, packed with it and uploaded. */
@ServiceRegister(serviceInterface = FeedbackService::class)
class FeedbackServiceImpl : FeedbackService {

    override fun feedback(feedType: Int, content: String, from: Int, contact: String, imagePath: String, extra: String): Observable<Boolean> =
        Observable.fromCallable {
            // Empty parts are dropped. Example: type 2, from 1, content "hi" and extra "" give
            // "[type 2 from 1] hi".
            val text = listOf("[type $feedType from $from]", content, extra).filter { it.isNotEmpty() }.joinToString(" ")
            // A uid of 0 is treated as signed out and sent as null.
            val uid = Axis.getService(LoginService::class.java)?.getUid()?.takeIf { it != 0L }?.toString()
            val guid = Axis.getService(CommonService::class.java)?.guid
            val task = LogFlushTask(FeedbackData(text, contact, APP_ID, uid = uid, guid = guid))
            // The task is registered before flushing, so the registry already holds it while the
            // flush runs.
            LogFlushRegistry.instance.setLastTask(task)
            task.flushLogs()
            true
        }

    override fun feedbackAppError(extParams: Map<String, String>, feedType: Int, biId: String?) {
        val extra = extParams.entries.joinToString(" ") { "${it.key}=${it.value}" }
        // There is no subscribeOn, so the flush runs on the caller's thread. Example: {a=1} with
        // biId "x" gives content "#app error# bi_id=x" and extra "a=1".
        feedback(feedType, "#app error# bi_id=$biId", 0, "", "", extra).subscribe({}, {})
    }

    companion object {
        private const val APP_ID = "12"
    }
}
