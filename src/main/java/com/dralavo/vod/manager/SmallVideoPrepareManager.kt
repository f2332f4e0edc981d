package com.dralavo.vod.manager

/**
 * The feed's video preparer: the cache file of the video being prepared, which the start's cache
 * cleanup (vod.cache.VodVideoCache.clearStaleFiles) keeps. The transvod player here prepares no
 * file ahead, so there is none.
 */
class SmallVideoPrepareManager private constructor() {
    fun getCurrentFileName(): String? = null

    companion object {
        private val shared by lazy { SmallVideoPrepareManager() }

        @JvmStatic
        fun getInstance(): SmallVideoPrepareManager = shared
    }
}
