/*
 * Builds a YY player from the channel options held by ChannelManager, copying the GSLB app id,
 * device id, country and cache directory into a PlayerConfig before asking the SDK factory for a
 * player. Any missing option falls back to an empty string. The cache directory is created on disk
 * first, and an empty string is passed when that fails.
 */
package com.obdelia.luluchatchannel.player

import android.content.Context
import android.util.Log
import app.channel2.ChannelManager
import com.yy.transvod.yyplayer.YYPlayerProtocol
import java.io.File

object PlayerFactory {
    fun createPlayer(context: Context): YYPlayerProtocol? {
        val cfg: YYPlayerProtocol.PlayerConfig =
            YYPlayerProtocol.PlayerConfig()
        //设置Gslb域名分配的appid
        cfg.mGslbAppId = ChannelManager.getChannelOption()?.gslbAppId ?: ""
        //设置设备号
        cfg.mDeviceId = (ChannelManager.getChannelOption()?.deviceId) ?: ""
        //设置国家地区
        cfg.mLocalize = ChannelManager.getChannelOption()?.country ?: ""
        // 设置播放器缓存路径
        cfg.mCacheDir = createCacheDir(ChannelManager.getChannelOption()?.cacheDir ?: "")
        // SmallVideoPlayer casts playerView to TextureView, so that cast depends on this flag.
        cfg.mIsTextureView = true
        val player: YYPlayerProtocol? = YYPlayerProtocol.Factory.createYYPlayer(
            context,
            null,
            cfg
        )
        return player
    }

    /**
     * Returns the absolute path with a trailing slash, for example "/data/c" gives "/data/c/". It
     * returns an empty string when mkdirs fails or any exception is thrown.
     */
    private fun createCacheDir(srcDir: String): String {
        try {
            val dir = File(srcDir)
            if (!dir.exists()) { // 目录不存在
                // 创建视频缓存目录
                if (!dir.mkdirs()) {
                    Log.e(
                        "SmallVideoPlayerManager",
                        "Can't create video cache dir " + dir
                    )
                    return ""
                }
            }
            return dir.absolutePath + "/"
        } catch (e: Exception) {
            Log.e("SmallVideoPlayerManager", "Set log dir error=" + e)
            return ""
        }
    }
}
