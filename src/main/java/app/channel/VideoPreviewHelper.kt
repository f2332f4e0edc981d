/*
 * Chooses which URL a player controller should play. It ranks codec-specific preview URLs ahead of
 * QUIC and plain URLs, and applies a remote player setting that can force H264 or limit AV1 to
 * listed device models. playPreferredVideo builds the ordered candidate list and passes it to
 * playFirstValidUrl, which plays only the first non-empty entry. tryPlayMatchingVideo is a retry
 * path: it removes the URL that matched the QUIC argument and everything ranked before it, then
 * re-enters playPreferredVideo with the remaining URLs. toPreviewVideos fills the codec fields
 * from typed transcode items.
 */
package app.channel

import android.text.TextUtils
import com.ai.fly.base.wup.VF.TransItem
import com.ai.fly.video.bean.VideoPlayerSetting
import com.bi.basesdk.pojo.PreviewVideos
import com.dralavo.config.RemoteConfigCenter
import com.dralavo.vod.performer.PerformerController

object VideoPreviewHelper {

    /**
     * 根据视频的编码格式，播放视频；优先播放AV1，H265，最后是H264的视频格式
     */
    fun playPreferredVideo(
        performer: PerformerController?, quicVideoUrl: String?, videoUrl: String?,
        previewVideos: PreviewVideos?
    ) {
        // With no performer, nothing is played.
        if (performer == null)
            return
        // The setting is read from remote config under "video_player_setting", with a default
        // instance when absent.
        val setting =
            RemoteConfigCenter.getObjectOrDefault("video_player_setting", VideoPlayerSetting::class.java, VideoPlayerSetting())
        //按优先级排序 AV1，H265，H264
        val availableUrl: List<String?> = when {
            // Without preview videos only QUIC, then plain, are tried. A mandatory-264 value of
            // "1" puts H264 first and skips AV1 and H265.
            previewVideos == null ->
                listOf(quicVideoUrl, videoUrl)

            "1" == setting?.setting?.mandatoryUse264 ->
                //强制使用264
                listOf(previewVideos.h264, quicVideoUrl, videoUrl)

            else -> {
                //红名单
                val redList = setting?.model_list
                // A device whose model is in model_list starts at H265 and never tries AV1; every
                // other device starts at AV1.
                var inRedList = false
                if (!redList.isNullOrEmpty()) {
                    for (model in redList) {
                        if (android.os.Build.MODEL == model) {
                            inRedList = true
                            break
                        }
                    }
                }
                if (inRedList)
                    listOf(previewVideos.h265, previewVideos.h264, quicVideoUrl, videoUrl)
                else
                    listOf(previewVideos.av1, previewVideos.h265, previewVideos.h264, quicVideoUrl, videoUrl)
            }
        }

        // If every candidate is empty, nothing plays.
        playFirstValidUrl(performer, availableUrl)
    }

    /**
     * 尝试播放任意的视频格式
     */
    fun tryPlayMatchingVideo(
        performer: PerformerController?,
        quicVideoUrl: String?,
        videoUrl: String?,
        coverUrl: String?,
        previewVideos: PreviewVideos?
    ): Boolean {
        if (performer == null)
            return false
        val candidateUrls = mutableListOf<String?>()
        // When previewVideos is non-null, this is the caller's object, and its av1/h265/h264
        // fields are overwritten below.
        val checkVideos = previewVideos ?: PreviewVideos()
        with(candidateUrls) {
            add(checkVideos.av1)
            add(checkVideos.h265)
            add(checkVideos.h264)
            add(videoUrl)
            add(coverUrl)
        }
        // Entries before the match are blanked as the loop passes them, and the match itself is
        // blanked too. If QUIC equals h265 (index 1), AV1 and H265 are gone, so the retry tries
        // h264, then videoUrl in the QUIC slot, then coverUrl in the plain slot.
        candidateUrls.forEachIndexed { index, url ->
            if (quicVideoUrl.equals(url)) {
                // A match on coverUrl leaves no candidates, so the method reports failure without
                // playing.
                if (index == candidateUrls.size - 1) {
                    //说明没有av1,h265，h264，和普通视频的格式，因此返回失败
                    return false
                }
                //替换掉相同的url，防止同一个url被尝试2次
                candidateUrls[index] = ""
                checkVideos.av1 = candidateUrls[0]
                checkVideos.h265 = candidateUrls[1]
                checkVideos.h264 = candidateUrls[2]
                //从av1开始尝试;排除目前异常的播放方式
                playPreferredVideo(performer, candidateUrls[3], candidateUrls[4], checkVideos)
                return true
            }
            //清空不匹配的url
            candidateUrls[index] = ""
        }
        // No candidate matched the QUIC URL, so nothing is played.
        return false
    }

    fun playFirstValidUrl(performer: PerformerController, candidateUrls: List<String?>) {
        for (url in candidateUrls) {
            if (!TextUtils.isEmpty(url)) {
                // 2: 本地文件, 0: 网络地址
                val resourceType = when {
                    (url != null && url.startsWith("/")) || (url != null && url.startsWith("\\")) -> 2
                    else -> 0
                }
                performer.play(url, resourceType)
                break
            }
        }
    }

    /**
     * 将列表转换为PreviewVideos对象
     */
    fun toPreviewVideos(list: List<TransItem>?): PreviewVideos {
        // Type codes 1, 2 and 4 fill h264, h265 and av1; other codes are ignored, and a later item
        // of the same type overwrites an earlier one. A null list gives an empty object.
        val previewVideos = PreviewVideos()
        list?.forEach { transItem ->
            transItem?.apply {
                when (iType.toInt()) {
                    1 -> previewVideos.h264 = sUrl
                    2 -> previewVideos.h265 = sUrl
                    4 -> previewVideos.av1 = sUrl
                }
            }
        }
        return previewVideos
    }
}
