/*
 * Builds immutable player items. An untouched builder gives a null URL, resource type 1 and
 * duration 0, and every setter returns the builder so calls can be chained.
 */
package com.dralavo.vod.manager

class DefaultPlayerItem private constructor(
    override val url: String?,
    override val resourceType: Int,
    override val duration: Long
) : PlayerItem {

    class Builder {
        private var url: String? = null
        private var resourceType = 1
        private var duration = 0L

        fun setUrl(url: String?) = apply { this.url = url }
        fun setResourceType(type: Int) = apply { resourceType = type }
        fun setDuration(duration: Long) = apply { this.duration = duration }
        fun build(): PlayerItem = DefaultPlayerItem(url, resourceType, duration)
    }
}
