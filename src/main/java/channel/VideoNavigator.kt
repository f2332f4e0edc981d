package channel

import android.content.Context
import app.channel2.ChannelManager
import com.obdelia.luluchatchannel.playvideo.PlayVideoActivity
import com.obdelia.luluchatchannel.service.ChannelOption
import com.obdelia.luluchatchannel.videolist.VideoListActivity

/**
 * @suppress 页面跳转
 */
object VideoNavigator {


    /**
     * @suppress 跳转视频列表页面
     * @param title 标题
     * @param tabId 分区id
     * @param option 频道参数
     */
    fun openVideoList(activity: Context, title: String, tabId: Long, option: ChannelOption) {
        // The option is stored in ChannelManager before the page starts, replacing any option left
        // by an earlier call to either method here.
        ChannelManager.setChannelOption(option)
        VideoListActivity.start(activity, title, tabId)
    }

    /**
     * @suppress 跳转视频播放页面
     * @param vid 视频id
     * @param option 频道参数
     */
    fun playVideo(activity: Context, vid: Long, option: ChannelOption) {
        ChannelManager.setChannelOption(option)
        PlayVideoActivity.start(activity, vid)
    }
}
