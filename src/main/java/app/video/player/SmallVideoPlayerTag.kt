package app.video.player

/**
 * 空的标记接口。
 *
 */
interface SmallVideoPlayerTag
