/*
 * Singleton that, on first access, builds one download manager rooted at a per-session cache
 * folder and registers itself as its event listener. The session id is the current time in
 * milliseconds, taken once and then reused, so every cache path made during a process run points
 * to the same subfolder. When ChannelManager.application is null at init, no manager is created
 * and downloadManager stays null. The nested data classes describe URLs with protocol options and
 * videos queued for preparing, whose target percent defaults to 0.2.
 */
package com.obdelia.luluchatchannel.player

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import app.channel2.ChannelManager
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.yy.transvod.download.CronetConfig
import com.yy.transvod.download.DownloadManager
import com.yy.transvod.download.IDownloadManager
import com.yy.transvod.download.OnEventListener
import com.yy.transvod.yyplayer.UrlOption
import java.io.File
import java.util.LinkedList

/*
 * 小视频预加载管理
 * */
object SmallVideoPrepareManager : OnEventListener {
    private var cachedSessionId: String = ""
    private val urlMap: MutableMap<String, ProtocolUrlInfo> = mutableMapOf()
    private val preqSeq: MutableList<PrepareVideoInfo> = LinkedList()
    private val prepared: MutableList<PrepareVideoInfo> = mutableListOf()
    private var downloadManager: DownloadManager? = null

    /**
     * Assigned on the first read; later reads return the same string for the life of the object.
     */
    val sessionId: String
        get() {
            if (cachedSessionId.isEmpty()) {
                cachedSessionId = System.currentTimeMillis().toString()
            }
            return cachedSessionId
        }

    /**
     * Runs once, when the object is first touched. The getCacheDirPath call reads sessionId here,
     * which fixes the session value.
     */
    init {
        if (ChannelManager.application != null) {
            val cacheDir = getCacheDirPath(ChannelManager.application!!)

            Log.i(
                "VideoPrepare",
                "SmallVideo cacheDir=$cacheDir"
            )

            // deviceId and country come from the channel option and are null when
            // getChannelOption() returns null.
            downloadManager = DownloadManager(IDownloadManager.DownloadManagerConfigure(
                // App ID
                "YOUR_APP_ID",
                // 唯一的设备号
                ChannelManager.getChannelOption()?.deviceId,
                // 设备当前所在的国家和地区
                ChannelManager.getChannelOption()?.country,
                // 缓存到本地的目录
                cacheDir,
                //当前Android的context
                ChannelManager.application,
                null,
                CronetConfig("")
            )).also {
                it.setEventListener(this)
            }
        }
    }

    @Keep
    data class ProtocolUrlInfo(
        var url: String,
        var protocol: UrlOption
    )

    @Keep
    data class CalculatePrepare(
        val baseInfo: VideoItem,
        val percent: Int
    )

    @Keep
    data class PrepareVideoInfo(
        var position: Int,
        var baseInfo: VideoItem?,
        var url: String?,
        var preParedLevel: Int = 0,
        var success: Boolean = false,
        var targetPercent: Float = 0.2f,
        var hasStartPrepared: Boolean = false
    ) {
        var msg: String? = null
        override fun toString(): String {
            // Without msg, this prints the position; for example, position 4 gives "pos:4 wait"
            // followed by a newline.
            return msg ?: String.format("pos:%d wait \n", position)
        }
    }

    /*
     * 获取缓存文件夹
     * */
    private fun getCacheDirPath(context: Context): String {
        // Returns a path ending in a slash, or an empty string when the folder cannot be created
        // or an exception is thrown.
        var cacheDir = ""

        try {
            val cacheFile =
                File(ChannelManager.getChannelOption()?.cacheDir.toString() + "/" + sessionId)
            // mkdirs also creates missing parent folders. A false return stops here with an empty
            // path.
            if (!cacheFile.exists()) {
                if (!cacheFile.mkdirs()) {
                    Log.i(
                        "VideoPrepare",
                        "Can't create video cache dir $cacheFile"
                    )
                    return ""
                }
            }

            cacheDir = cacheFile.absolutePath + "/"
        } catch (e: Exception) {
            Log.e(
                "VideoPrepare",
                "Set log dir error",
                e
            )
        }

        return cacheDir
    }


    override fun onConnectivityChanged(isConnected: Boolean) {
    }
}
