package com.ai.fly.biz.material.edit

import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo

internal class ReportPostError1 constructor(private val videoPath: String) : Function1<String, VideoMediaInfo> {
  /**
   * The argument is ignored, and the info always comes from videoPath. A null result becomes an
   * exception.
   */
  override fun invoke(it: String): VideoMediaInfo {
    return VideoMediaHelper.extractLocalVideoInfo(videoPath) ?: throw Exception("videoMediaInfo is null")
  }
}
