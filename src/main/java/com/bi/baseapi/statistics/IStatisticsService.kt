/*
 * Contract for two statistics calls; its annotation keeps the type from being stripped by
 * ProGuard.
 */
package com.bi.baseapi.statistics

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface IStatisticsService {
    fun reportUserMusic(uId: Long)

    fun collectMusicInfo(desc: String, code: Long)
}
