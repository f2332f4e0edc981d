/*
 * Process-wide singleton holding an LRU map from image path to built URL, with up to 1024 entries,
 * and the size config that turns measured download speed into a quality offset.
 */
package image.url

import androidx.collection.LruCache
import app.log2.debug
import com.bi.basesdk.image.util.ImageSizeConfig
import com.bi.basesdk.util.downloadspeed.DownloadSpeedMonitor

object ImageUrlCache {
    @JvmField
    val urlCache = LruCache<String, String>(1024)

    @JvmField
    var sizeConfig: ImageSizeConfig? = null

    init {
        initSizeConfig()
    }

    fun getCachedUrl(path:String):String? {
        return urlCache.get(path)
    }

    fun getSpeedOffset(): Int {
        val downloadSpeed = DownloadSpeedMonitor.getSpeed()
        var offset = 0
        // A non-positive speed gives offset 0, and so does a missing config.
        if (downloadSpeed > 0) {
            offset = sizeConfig?.findQualityOffset(downloadSpeed) ?: 0
        }
        debug("ImageResourceUtil", "Speed Offset $downloadSpeed -> $offset")

        return offset
    }

    fun cacheUrl(path:String, url:String) {
        urlCache.put(path, url)
    }

    fun initSizeConfig() {
        // Creates a config only when none is set, so a config assigned earlier is kept.
        if (sizeConfig == null) {
            sizeConfig = ImageSizeConfig(emptyList(), emptyList())
        }
    }

    /**
     * 图片尺寸的缩放系数, 90%
     */
    public fun getScale(): Float {
        return 90/100f
    }
}
