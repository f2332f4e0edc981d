/*
 * Reports a time-based progress percentage that only rises and is clamped between a base value and
 * 25 points above it, plus a weight for combining sources.
 */
package com.ai.fly.utils

import android.os.SystemClock
import kotlin.math.max
import kotlin.math.min

/**
 * 平滑进度，以时间为参考.
 */
class SmoothProgress(private val weight: Int = 85) : ProgressSource {
    private var startTime = 0L
    private var endTime = Long.MAX_VALUE
    private var baseProgress = 0.0
    private var currentProgress = 0.0

    override fun getProgress(): Double {
        // A zero start time means not started; release resets it to zero, so progress reads 0
        // until it is set again.
        if (startTime == 0L) return 0.0
        val curTime = SystemClock.elapsedRealtime()

        val percent = (curTime - startTime) * 1.0 / (endTime - startTime)
        var calcProgress = percent * 100

        // 最多设置到基础值 + 25
        calcProgress = min(100.0, min(baseProgress + 25, max(calcProgress, baseProgress)))
        if (currentProgress < calcProgress) {
            currentProgress = calcProgress
        }

        return currentProgress
    }

    override fun release() {
        baseProgress = 0.0
        currentProgress = 0.0
        startTime = 0L
    }

    override fun getWeight(): Int {
        return weight
    }
}
