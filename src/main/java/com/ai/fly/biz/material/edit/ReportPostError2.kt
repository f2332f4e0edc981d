package com.ai.fly.biz.material.edit

import com.ai.fly.settings.FeedbackService
import com.ai.fly.utils.VideoMediaInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tv.athena.core.axis.Axis

internal class ReportPostError2 constructor(private val exportStartTimeMs: Long, private val bi_id: String, private val exception: Throwable?) : Function1<VideoMediaInfo, Unit> {
  override fun invoke(videoMediaInfo: VideoMediaInfo) {
    val extraMap: MutableMap<String, String> = HashMap()
    // Sends exportStartTimeMs in whole seconds, for example 5500 becomes "5".
    extraMap["spend_time"] = (exportStartTimeMs / 1000).toString() + ""
    // Sends the size divided by 1024, for example 2048000 becomes "2000".
    extraMap["video_size"] = (videoMediaInfo.size / 1024).toString() + ""
    val feedbackService = Axis.getService(FeedbackService::class.java)
    feedbackService?.feedbackAppError(extraMap, 1, bi_id)
    // Crashlytics gets a record only when an exception was passed in.
    if (exception != null) {
      FirebaseCrashlytics.getInstance().recordException(exception)
    }
  }
}
