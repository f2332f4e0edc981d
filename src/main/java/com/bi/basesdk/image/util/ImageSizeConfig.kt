package com.bi.basesdk.image.util

/**
 * How much the image size tier moves with the download speed: at a speed (KB/s) of at least
 * speedLevels[i] (ascending) the tier moves by qualityOffsets[i]; below the first level, or with no
 * levels, it stays.
 */
class ImageSizeConfig(private val speedLevels: List<Int>, private val qualityOffsets: List<Int>) {

    fun findQualityOffset(speed: Int): Int {
        val level = speedLevels.indexOfLast { speed >= it }
        return if (level < 0) 0 else qualityOffsets.getOrElse(level) { 0 }
    }
}
