/*
 * Wraps one SmallVideoPlayer and tracks whether it is attached. initVideoPlayer builds the player,
 * sets its listener and attaches it. switchAndPlay reuses it: it clears the render, stops,
 * reattaches if needed, swaps the listener and plays a VideoBean built from the item. detachPlayer
 * undoes the attach once. Before init, the null-safe calls do nothing or return false or 0.
 */
package app.video.player

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.player.SmallVideoPlayer

/**
 * 小视频播放器的业务辅助类。
 */
class SmallVideoPlayerHelper {

    // 播放器是否处于未关联状态
    private var isDetached = true
    /**
     * Null until initVideoPlayer; each later init replaces it with a new player.
     */
    private var player: SmallVideoPlayer? = null

    /**
     * 将播放渲染视图以铺满的 RelativeLayout.LayoutParams 添加到指定容器
     * @param parent 承载播放视图的容器，需为 ViewGroup
     */
    fun addPlayerView(parent: View?) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        val playerView: TextureView? = this.playerView
        if (playerView == null) {
            Log.e("SmallVideoPlayerHelper", "addPlayerView error: playerView is null")
            return
        }
        // An Android View may have only one parent, and addView on an attached view throws
        // IllegalStateException, so it is detached from its old container first.
        if (playerView.getParent() != null) { // 先从原父布局中移除
            val oldParent = playerView.getParent() as ViewGroup
            oldParent.removeView(playerView)
        }
        (parent as ViewGroup).addView(playerView, params)
    }

    /**
     * 关联播放器，并标记为已关联
     */
    fun attachPlayer() {
        Log.i("SmallVideoPlayerHelper", "attachVideoPlayer isDetach=" + isDetached)
        player?.attachPlayer()
        isDetached = false
    }

    /**
     * 清空正在播放器的运行界面
     */
    fun clearRender() {
        Log.i("SmallVideoPlayerHelper", "clearRender")
        player?.clearRender()
    }

    /**
     * 解除播放器关联：清除监听并停止播放
     */
    fun detachPlayer() {
        // The guard makes repeat calls do nothing: once isDetached is true, nothing runs until
        // attachPlayer clears it again.
        if (!isDetached) {
            isDetached = true
            // Clearing the listener first means any events raised by the stop below reach no
            // listener.
            player?.setVideoListener(null)
            player?.stopPlayer()
            player?.detachPlayer()
        }
    }

    /**
     * 获取播放器的渲染视图
     * @return 播放器未初始化时为 null
     */
    val playerView: TextureView?
        get() = player?.textureView

    /**
     * 获取视频Id
     */
    fun getVideoId(): Long {
        // Falls back to 0 when there is no player or no VideoBean.
        return player?.videoBean?.id ?: 0L
    }

    /**
     * 初始化新的播放器并关联
     */
    fun initVideoPlayer(context: Context, listener: VideoPlayerListener?) {
        Log.i("SmallVideoPlayerHelper", "initVideoPlayer")
        player = SmallVideoPlayer(context)
        player!!.setVideoListener(listener)
        attachPlayer()
    }

    /**
     * 获取播放器是否处于解除关联状态
     */
    val isDetach: Boolean
        get() = isDetached

    fun isPlaying(): Boolean {
        return player != null && player!!.isPlaying
    }

    fun pausePlayer() {
        Log.i("SmallVideoPlayerHelper", "pausePlayer")
        if (player?.isPlaying == true) {
            player?.pausePlayer()
        }
    }

    /**
     * 播放指定视频，视频地址为空时不播放
     */
    fun play(bean: VideoBean?) {
        Log.i("SmallVideoPlayerHelper", "play")
        // TextUtils.isEmpty is true for a null bean, a null URL and an empty URL alike, so none of
        // these reach the player.
        if (TextUtils.isEmpty(bean?.videoUrl)) return
        player?.play(bean)
    }

    fun replay() {
        Log.i("SmallVideoPlayerHelper", "replay")
        player?.reload()
    }

    fun resumePlayer() {
        Log.i("SmallVideoPlayerHelper", "resumePlayer")
        player?.resumePlayer()
    }

    fun stopPlayer() {
        Log.i("SmallVideoPlayerHelper", "stopPlayer")
        player?.stopPlayer()
    }

    /**
     * 停止当前播放并切换播放指定视频
     */
    fun switchAndPlay(item: VideoItem?, playerView: TextureView?, listener: VideoPlayerListener?) {
        Log.i("SmallVideoPlayerHelper", "switchAndPlay")
        clearRender()
        stopPlayer()

        //切换为另一个视频源
        if (isDetached) attachPlayer()
        // Set after the reattach, since detachPlayer leaves the listener null.
        player?.setVideoListener(listener)
        // A null item gives id 0 with null URLs, which play then skips.
        val videoBean = VideoBean(item?.id?:0, item?.coverUrl, item?.videoUrl)
        play(videoBean)
    }

    companion object
}
