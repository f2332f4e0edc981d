/*
 * Builds a channel option from app-wide config, service lookups and fixed values, then hands it to
 * the video navigator. The navigator either opens a titled video list or plays a single video.
 * Both entry points build a fresh option per call, so nothing is cached between launches.
 */
package app.channel

import android.content.Context
import com.ai.fly.base.service.CommonService
import com.ai.fly.utils.CommonUtils2
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.obdelia.luluchatchannel.service.ChannelOption
import com.yy.mobile.config.BasicConfig
import channel.VideoNavigator
import tv.athena.core.axis.Axis

object ChannelHelper {

    /**
     * Version, country and cache path fall back to empty strings when the common service or the
     * cache directory is missing. Debug mode follows the app's debuggable flag.
     */
    fun createChannelOption(): ChannelOption {
        return ChannelOption().apply {
            isDebug = BasicConfig.getInstance().isDebuggable
            version = Axis.getService(CommonService::class.java)?.getVersion().orEmpty()
            country = Axis.getService(CommonService::class.java)?.getCountry().orEmpty()
            agent = "mvbit"
            cacheDir = AppCacheFileUtil.getCacheDir("ch_video")?.absolutePath.orEmpty()
            gpDeepLink = "https://go.onelink.me/APP_ID/LINK_ID"
            deviceId = CommonUtils2.getDeviceId()
            statisticClass = StatReporter::class.java
        }
    }

    fun startChannelWithTitle(context: Context, id: Long, title: String) {
        VideoNavigator.openVideoList(context, title, id, createChannelOption())
    }

    fun startChannel(context: Context, id: Long) {
        VideoNavigator.playVideo(context, id, createChannelOption())
    }
}
