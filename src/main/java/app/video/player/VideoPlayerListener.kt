package app.video.player

import com.obdelia.luluchatchannel.module.bean.VideoBean

/**
 * 视频播放事件监听器接口。
 *
 */
interface VideoPlayerListener {
    /**
     * 播放的视频发生变更时回调。
     * @param bean 当前视频数据对象，可能为 null。
     */
    fun onVideoChanged(bean: VideoBean?)

    /**
     * 播放进度变化时回调。
     * @param timeMs 当前播放位置。
     */
    fun onPositionChanged(timeMs: Long)
}
