/*
 * Wraps one YY player so a screen can play one short video at a time. attachPlayer must run first:
 * it creates the player, registers this object for SDK messages and exposes the TextureView, while
 * detachPlayer takes the view off its parent and drops the player. play stores a copy of the
 * VideoBean and hands it to innerPlay. innerPlay compares the requested URL with currentUrl to
 * choose between a first start, a restart after a stop, continuing the same video, or stopping and
 * switching. currentUrl and playStopped are the state shared by the pause, resume, reload and stop
 * paths.
 */
package com.obdelia.luluchatchannel.player

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import app.channel2.ChannelManager
import app.video.player.VideoPlayerListener
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.yy.transvod.yyplayer.OnMessageListenerWrapper
import com.yy.transvod.yyplayer.UrlOption
import com.yy.transvod.yyplayer.YYPlayerProtocol
import java.io.File

internal class SmallVideoPlayer(mContext: Context) : OnMessageListenerWrapper {
    private var player: YYPlayerProtocol? = null
    private val context: Context = mContext

    private var controller: PlayerAbnormalOperation? = null
    private var listener: VideoPlayerListener? = null
    /**
     * A null value means nothing has started since attach or detach, which sends innerPlay down
     * its first-play branch.
     */
    private var currentUrl: String? = null
    var textureView: TextureView? = null
        private set

    /**
     * Set by stopPlayer and cleared whenever playUrl is called. For the same URL, innerPlay reads
     * it to choose between calling playUrl again and calling play().
     */
    private var playStopped = false
    var videoBean: VideoBean? = null
        private set

    fun attachPlayer() {
        player = PlayerFactory.createPlayer(context)

        // The detector is keyed by playerUID, and detachPlayer removes it with the same UID.
        CatonDetectorFactory.getCatonDetector(player!!.playerUID)

        Log.i(
            TAG,
            "attachPlayer mPlayerid=" + player!!.playerUID
        )
        player!!.setOnMessageWrapperListener(this)
        player!!.setDisplayMode(2)
        // 设置缓存长度 具体参考sdk注释
        player!!.setCacheTime(500)
        textureView = (player!!.playerView as TextureView)

        // "sdklog" is appended with no separator, so a cacheDir of "/c/" gives "/c/sdklog".
        if ((ChannelManager.getChannelOption()?.cacheDir) != null) {
            var sdkLogPath = ChannelManager.getChannelOption()?.cacheDir + "sdklog"
            player!!.initPlayerLog(sdkLogPath, "playercore.txt")
        }
        // The context must be an Activity, or this cast throws ClassCastException.
        controller = PlayerAbnormalOperation((context as Activity), player)
    }

    fun clearRender() {
        player?.clearRender()
    }

    /**
     * Clearing currentUrl makes the next innerPlay take the first-play branch.
     */
    fun detachPlayer() {
        if (player != null) {
            Log.i(
                TAG,
                "detachPlayer mPlayerid=" + player!!.playerUID
            )
            val childView = player!!.playerView
            if ((childView is View) && childView.parent != null) {
                val parentView = childView.parent
                if (parentView is ViewGroup) {
                    parentView.removeView(childView)
                }
            }
            CatonDetectorFactory.removeCatonDetector(player!!.playerUID)
        }
        player = null
        currentUrl = null
    }

    private fun innerPlay(vb: VideoBean, bToSave: Boolean) {
        if (player == null || TextUtils.isEmpty(vb.videoUrl)) {
            Log.i(
                TAG,
                "innerPlay mPlayer is null or url is null"
            )
            return
        }
        // When a controller exists, the playUrl calls in each branch run only if handleBeginPlay
        // returns false. With no controller, nothing is played.
        if (currentUrl == null) {
            Log.i(TAG, "innerPlay first play")
            saveProgress(0)
            // videoBean was just set by play to a copy of the requested bean, so this is the same
            // URL.
            currentUrl = videoBean?.videoUrl
            if (controller != null && !controller!!.handleBeginPlay(vb.id)) {
                val urlOption = UrlOption()
                player!!.playUrl(currentUrl, urlOption)
                playStopped = false
                listener?.onVideoChanged(videoBean)
            }
        } else if (currentUrl.equals(vb.videoUrl)) {
            Log.i(
                TAG,
                "innerPlay play the same video mPlayStopped:$playStopped"
            )
            if (playStopped) {
                // 停止后重启就会走库内部的逻辑，会去调播放库里头的播放方法
                player!!.playUrl(currentUrl, UrlOption())
                playStopped = false
                listener?.onVideoChanged(videoBean)
            } else {
                // The video is the same and not stopped, so playback continues from the player's
                // current position instead of loading the URL again.
                playLocalVideo()
            }
        } else {
            Log.i(
                TAG, "innerPlay stop current video and play new video"
            )
            saveProgress(0)
            // stopPlayer sets playStopped to true, and the playUrl below sets it back to false.
            stopPlayer()
            if (controller != null && !controller!!.handleBeginPlay(vb.id)) {
                currentUrl = vb.videoUrl
                Log.i(
                    TAG,
                    "innerPlay stop current video and play new video innner:$currentUrl"
                )
                val urlOption = UrlOption()
                player!!.playUrl(currentUrl, urlOption)
                playStopped = false
                listener?.onVideoChanged(videoBean)
            }
        }
    }

    // 正在播放同一个视频
    val isPlaying: Boolean
        get() = player != null && player!!.isPlaying && videoBean != null

    fun pausePlayer() {
        if (player == null) {
            Log.i(
                TAG,
                "pausePlayer mPlayer is null "
            )
            return
        }
        Log.i(
            TAG,
            "pausePlayer getPlayerUID()=" + player!!.playerUID
        )
        if (player!!.isPlaying) {
            Log.i(TAG, "pausePlayer")
            player!!.pausePlay()
        }
    }

    /**
     * A null bean only logs the elapsed time.
     */
    fun play(vb: VideoBean?) {
        val costTime = System.currentTimeMillis()
        if (vb != null) {
            videoBean = VideoBean(vb.id, vb.coverUrl, vb.videoUrl)
            innerPlay(vb, true)
        }
        val endCostTime = System.currentTimeMillis()
        Log.d(
            TAG,
            "play costTime=" + (endCostTime - costTime)
        )
    }

    fun playLocalVideo() {
        if (player == null) {
            Log.i(
                TAG,
                "playLocalVideo mPlayer is null "
            )
            return
        }
        val urlPlaying = player!!.playingUrl
        // play() is called only when the playing URL is an existing file or starts with "http".
        // Otherwise the listener receives onPositionChanged(2) and playback is not resumed.
        if (!fileExists(urlPlaying) && (urlPlaying == null || !urlPlaying.startsWith("http"))) {
            Log.i(TAG, "playLocalVideo file not exist")
            listener?.onPositionChanged(2)
            return
        }
        Log.i(
            TAG,
            "playLocalVideo play time:" + player!!.time
        )
        player!!.play()
    }

    /**
     * Stopping first sets playStopped, so innerPlay finds the same URL with playStopped true and
     * calls playUrl again. The video restarts from its URL instead of calling play().
     */
    fun reload() {
        stopPlayer()
        videoBean?.let {
            innerPlay(it, false)
        }
    }

    fun resumePlayer() {
        if (player == null) {
            Log.i(
                TAG,
                "resumePlayer mPlayer is null "
            )
            return
        }
        Log.i(
            TAG,
            "resumePlayer getPlayerUID()=" + player!!.playerUID
        )
        // The id defaults to 0 when no video has been set.
        controller?.handleOnResume(videoBean?.id ?: 0.toLong())
        videoBean?.let {
            // Playback is driven through innerPlay only when a video is set and the player is not
            // already playing.
            if (!player!!.isPlaying) {
                if (!TextUtils.isEmpty(currentUrl)) {
                    Log.i(TAG, "resumePlayer:$it")
                    innerPlay(it, false)
                } else {
                    innerPlay(it, true)
                }
            }
        }
    }

    fun setVideoListener(listener: VideoPlayerListener?) {
        this.listener = listener
    }

    fun stopPlayer() {
        if (player == null) {
            Log.i(
                TAG,
                "stopPlayer mPlayer is null "
            )
            return
        }
        // An earlier stop is only logged. The stop still runs again.
        if (playStopped) {
            Log.i(
                TAG,
                "has stopped getPlayerUID()=" + player!!.playerUID
            )
        }
        Log.i(
            TAG,
            "getPlayerUID()=" + player!!.playerUID
        )
        playStopped = true
        // Progress is saved only when the player reports a positive time.
        val progress: Long = player!!.time
        if (progress > 0) {
            saveProgress(progress)
        }
        player!!.stopPlay()
    }

    private fun saveProgress(progress: Long) {
        // 保存播放进度 todo

    }

    companion object {
        private const val TAG = "SmallVideoPlayer"
        /**
         * Returns false for a null or empty path, and when File.exists throws.
         */
        private fun fileExists(path: String?): Boolean {
            return if (path != null && path.length > 0) {
                try {
                    File(path).exists()
                } catch (e: Exception) {
                    false
                }
            } else false
        }
    }
}
