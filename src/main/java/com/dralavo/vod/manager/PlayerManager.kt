package com.dralavo.vod.manager

import vod.cache.VodVideoCache

/**
 * Keeps the videos to fetch ahead of playing: the next ones of a feed (prefetch) or the visible
 * ones of a grid (preload), newest first, at most [LIMIT]. Nothing is kept while it is disabled or paused.
 */
class PlayerManager private constructor() {

    fun interface Callback {
        fun onQueued(items: List<PlayerItem>)
    }

    private val queue = LinkedHashMap<String, PlayerItem>()
    private var enabled = true
    private var paused = false
    private var callback: Callback? = null
    private var current: PlayerItem? = null
    private var deviceId: String? = null
    private var country = ""

    /** The device and the country that the player's video requests name; set at start (app/startup/VodInitTask). */
    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    fun setCountry(country: String) {
        this.country = country
    }

    /** Opens the video cache: VodVideoCache's directory, `.vflyVideo` under the app's cache. */
    fun init() {
        VodVideoCache.cacheDir = null
    }

    fun setPrefetchEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) queue.clear()
    }

    fun setPreloadEnabled(enabled: Boolean) = setPrefetchEnabled(enabled)

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setCurrentVideo(item: PlayerItem?) {
        current = item
        item?.url?.let { queue.remove(it) }
    }

    fun prefetch(items: List<PlayerItem>?) {
        if (!enabled || paused || items.isNullOrEmpty()) return
        items.forEach { item -> item.url?.takeIf { it.isNotEmpty() && it != current?.url }?.let { queue.remove(it); queue[it] = item } }
        while (queue.size > LIMIT) queue.remove(queue.keys.first())
        callback?.onQueued(queued())
    }

    fun preload(items: List<PlayerItem>?) = prefetch(items)

    fun queued(): List<PlayerItem> = queue.values.toList()

    fun clearAll() {
        queue.clear()
        current = null
    }

    fun release() {
        clearAll()
        callback = null
        paused = false
        enabled = true
    }

    companion object {
        const val LIMIT = 10
        private val shared by lazy { PlayerManager() }

        @JvmStatic
        fun getInstance(): PlayerManager = shared
    }
}
