package app.bgvideo

import com.ai.fly.utils.VideoMediaInfo
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 分段上传的中间数据
 */
data class BgVideoUploadPendingData(
    /**
     * 本地 上传的 视频 封面
     */
    var localVideoCover: String? = null,
    /**
     * 服务器返回的 封面 url
     */
    var videoCoverUrl: String? = null,
    /**
     * 服务器返回的 视频 url
     */
    var bgVideoUrl: String? = null,
    /**
     * 服务器返回的 bgVideoId
     */
    var bgVideoId: Long = 0,

    /**
     * 视频媒体信息
     */
    var videoMediaInfo: VideoMediaInfo? = null
) {

    // The furthest upload step reached, checked from the last step back.
    val pendingState: Int get() {
        // The first match wins. A non-zero bgVideoId gives 7 whatever else is set. bgVideoUrl (5)
        // is checked before videoMediaInfo (6), so a URL plus media info still gives 5. A cover
        // URL plus media info gives 6.
        return when {
            bgVideoId != 0L -> 7
            !bgVideoUrl.isNullOrEmpty() -> 5
            videoMediaInfo != null -> 6
            !videoCoverUrl.isNullOrEmpty() -> 3
            !localVideoCover.isNullOrEmpty() -> 1
            else -> 0
        }
    }

    /**
     * SOURCE retention: the annotation is discarded at compile time and is absent at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PendingDataAnnotation {
        object PendingDataHolder
    }
}
