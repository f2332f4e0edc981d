package cache

/** A listener of the performer's playback, under the name MomentActionListener uses. */
typealias CacheItem = vod.cache.PlayerListener
