/*
 * Builds image request URLs from an ImageResource. It chooses a valid domain and scheme, snaps the
 * requested size to one of the domain's size steps shifted by a download-speed offset, and appends
 * that step to the host and path. getImageUrl clamps the size and caches the URL per path in
 * ImageUrlCache, while getScaledImageUrl scales the size and bypasses the cache.
 */
package image.url

import android.text.TextUtils
import app.log2.debugDefault
import app.log2.debugf
import app.log2.warnf
import com.bi.baseapi.image.ImageResource
import com.bi.baseapi.image.ImageResource.Domain
import com.bi.basesdk.util.ScreenUtils
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import kotlin.math.abs

/**
 * ImageResource 资源封装
 */

internal fun pickClosestSize(domain:Domain, imageSize:Int):Int {
    // Int.MIN_VALUE means no size steps; buildImageUrl then sees a size outside 1..10000 and
    // requests the original image.
    if (domain.size.isNullOrEmpty()) return Int.MIN_VALUE

    domain.size.sort()
    val index: Int
	// 请求尺寸过大时取中间档位
	if (imageSize > ScreenUtils.getScreenWidth(RuntimeContext.getApplicationContext())) {
		index = domain.size.size / 2
	} else {
		// With steps 120, 240, 480 and a request of 300, the nearest step is 240, at index 1.
		index = domain.size.indices.minByOrNull { abs(imageSize - domain.size[it]) }!!
	}

    // The speed offset shifts the index and is clamped to the list bounds, so index 1 with offset
    // +5 on three steps picks index 2.
    val index_n = Math.min(Math.max(index + ImageUrlCache.getSpeedOffset(),0), domain.size.size - 1)
    return domain.size[index_n]
}

fun ImageResource.getImageUrl(size:Int):String {
    var imageSize = size
    if (imageSize < 240) {
        imageSize = 240
    }
    if (imageSize > 460) {
        imageSize = 460
    }
    val imageUrlCache = ImageUrlCache
    // The cache key is the path alone, so a cached URL is returned for any requested size.
    var url = imageUrlCache.getCachedUrl(this.path)
    if (url != null) {
        return url
    }
    imageSize = if (BasicConfig.getInstance().isDebuggable && BasicConfig.getInstance().pictureSizeConf != 0) BasicConfig.getInstance().pictureSizeConf else imageSize
    url = buildImageUrl(this, imageSize)
    imageUrlCache.cacheUrl(this.path, url)
    return url
}

internal fun ImageResource.getScaledImageUrl(size:Int): String {
    // A non-positive size becomes Int.MAX_VALUE, which requests the original image; otherwise a
    // size of 200 is scaled to 180.
    return buildImageUrl(this, if (size > 0) (size * ImageUrlCache.getScale()).toInt() else Int.MAX_VALUE)
}

/**
 * 根据 domain 拼接图片请求 url, 尺寸无效时使用原图
 */
private fun buildImageUrl(imageResource: ImageResource, imageSize: Int):String {
    if (TextUtils.isEmpty(imageResource.path) || imageResource.domains.isNullOrEmpty()) {
        debugDefault("ImageResourceUtil", "parseImageResource()-> path or domains is invalid")
        return ""
    }

    val domain = imageResource.findValidDomain(imageResource.domains)
    if (domain == null) {
        debugDefault("ImageResourceUtil", "parseImageResource()-> findValidDomain error")
        return ""
    }

    var size = Int.MAX_VALUE
    if (imageSize != Int.MAX_VALUE) {
        size = pickClosestSize(domain, imageSize)
    }
    val scheme = domain.findValidScheme()

    var path = imageResource.path
    if (path.get(0) != '/') {
        path = "/" + path
    }

    val url:String
    if (size <= 0 || size > 10000) {
        url = String.format(java.util.Locale.US, "%s://%s%s", scheme, domain.host, path)
        warnf("ImageResourceUtil", "Invalid ImageResource, use Original Image! Domain:%s ", domain)
    } else {
        url = String.format(java.util.Locale.US, "%s://%s%s/%s/%d", scheme, domain.host, path, domain.append, size)
    }
    debugf("ImageResourceUtil", "Request URL: %s", url)
    return url
}
