/*
 * Turns server moment wrappers into player items for the video player, keeping only entries that
 * resolve to a playable URL.
 */
package app.channel

import android.text.TextUtils
import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.vod.manager.DefaultPlayerItem
import com.dralavo.vod.manager.PlayerItem

object VideoListConverter {

    /**
     * 将MomentWrap列表转换为PlayerItem列表
     */
    @JvmStatic
    fun convert(videoList: List<MomentWrap>?): ArrayList<PlayerItem>? {
        // Null or empty input yields null. A non-empty input whose entries are all skipped yields
        // an empty list instead.
        if (videoList.isNullOrEmpty()) return null
        return ArrayList<PlayerItem>().apply {
            videoList.forEach {
                // Only wrap type 0 entries that carry a video detail are converted; any other
                // entry is dropped silently.
                if (it.iWrapType == 0) {
                    val videoDetail = it.tVideo
                    if (videoDetail != null) {
                        var preferredVideoUrl = videoDetail.sVideoUrl
                        val quicVideoUrl = videoDetail.sQuicVideoUrl
                        // 1: 普通地址, 2: QUIC地址
                        var resourceType = 1
                        // A non-empty QUIC URL replaces the plain one. For example, plain "a" with
                        // QUIC "b" gives URL "b" and resource type 2.
                        if (!TextUtils.isEmpty(quicVideoUrl)) {
                            preferredVideoUrl = quicVideoUrl
                            resourceType = 2
                        }
                        // The item is skipped when both the QUIC and plain URLs are empty.
                        if (!TextUtils.isEmpty(preferredVideoUrl)) {
                            add(
                                DefaultPlayerItem.Builder().setDuration(videoDetail.iDuration.toLong())
                                    .setUrl(preferredVideoUrl).setResourceType(resourceType).build()
                            )
                        }
                    }
                }
            }
        }
    }
}
