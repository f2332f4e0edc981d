/*
 * Adds an edit history to the player fragment: the timeline set up by the base class is bound to a
 * DefaultDavinciService, push() stores a JSON snapshot of the current timeline there, and
 * giveupWork, undo and redo call restoreTo(0), undo and redo on it, with playback paused around
 * undo and redo.
 */
package com.ai.material.pro.playerview

import com.ai.material.videoeditor3.timeline.DefaultDavinciService
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig

//恢复到上一步点
class VideoPlayerProFragment : VideoPlayerFragment() {

    val rebackList = DefaultDavinciService()

    //放弃当前的工作
    fun giveupWork() {
        rebackList.restoreTo(0)
    }

    override fun initTimeline(
        json: SkyTimelineJSON?,
        config: TimelineConfig?,
        inputResPath: String
    ) {
        super.initTimeline(json, config, inputResPath)
        // Placed after super.initTimeline so that getTimeline() is read only once the base setup
        // has run.
        rebackList.bindTimeline(getTimeline())
    }


    fun push() {
        val json = getTimeline().getTimeline().saveToJson()
        rebackList.push(json)
    }

    // 重做下一步操作
    fun resetToNext() {
        pause()
        rebackList.redo()
        resume()
    }

    // 撤销到上一步操作
    fun resetToPrevious() {
        pause()
        rebackList.undo()
        resume()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
