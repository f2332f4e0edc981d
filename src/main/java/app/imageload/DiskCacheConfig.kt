/*
 * Pairs a disk-cache flag, off by default, with Glide's DATA strategy.
 */
package app.imageload

import com.bumptech.glide.load.engine.DiskCacheStrategy

class DiskCacheConfig(
    val enabled: Boolean = false,
    val diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.DATA
)
