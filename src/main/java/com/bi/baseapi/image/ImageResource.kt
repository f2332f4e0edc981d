package com.bi.baseapi.image

/**
 * An image on the image servers: its path and the domains that serve it, each with its scheme,
 * host, the path part that asks a size, and the sizes it has.
 */
class ImageResource(var path: String = "", var domains: List<Domain>? = null) {

    class Domain(
            var host: String = "",
            var scheme: String? = null,
            var append: String = "",
            val size: Array<Int>? = null
    ) {
        fun findValidScheme(): String = if (scheme.isNullOrEmpty()) "https" else scheme!!

        override fun toString(): String = "Domain($scheme://$host, $append, ${size?.contentToString()})"
    }

    /** The first domain with a host. */
    fun findValidDomain(domains: List<Domain>?): Domain? = domains?.firstOrNull { it.host.isNotEmpty() }
}
