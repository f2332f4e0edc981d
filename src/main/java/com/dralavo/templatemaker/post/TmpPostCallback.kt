package com.dralavo.templatemaker.post

import com.dralavo.templatemaker.post.bean.CustomTmpPostResult

/**
 * Receives the final post result plus separate float progress updates for the background-video and
 * custom-template stages.
 */
interface TmpPostCallback {
    fun onPostResult(result: CustomTmpPostResult)
    fun onBgVideoProgress(progress: Float)
    fun onCustomTmpProgress(progress: Float)
}
