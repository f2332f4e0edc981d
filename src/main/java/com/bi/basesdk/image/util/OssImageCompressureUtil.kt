package com.bi.basesdk.image.util

import com.bi.baseapi.image.ImageResource

/**
 * Asks an Aliyun OSS image host for a compressed copy: a style (the option int, -1 for none) is
 * added to the URL as its x-oss-process parameter. Other hosts get the URL as it is.
 */
object OssImageCompressureUtil {

    @JvmStatic
    fun compressUrl(url: String?, ossStyle: Int): String {
        if (url.isNullOrEmpty() || ossStyle < 0 || !url.contains(".aliyuncs.com") || url.contains("x-oss-process")) {
            return url ?: ""
        }
        return url + (if (url.contains('?')) "&" else "?") + "x-oss-process=style/" + ossStyle
    }

    @JvmStatic
    fun compressResource(ossStyle: Int, resource: ImageResource): String {
        val domain = resource.findValidDomain(resource.domains) ?: return ""
        val path = if (resource.path.startsWith("/")) resource.path else "/" + resource.path
        return compressUrl(domain.findValidScheme() + "://" + domain.host + path, ossStyle)
    }
}
