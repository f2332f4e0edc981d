package app.event

/**
 * Description: 播放视频事件
 */
data class PlayVideoEvent(var resId: Long)
