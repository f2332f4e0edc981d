package com.ai.fly.utils

/** A source of a job's progress (0..100) with its weight in a whole, as SmoothProgress gives one. */
interface ProgressSource {
    fun getProgress(): Double

    fun release()

    fun getWeight(): Int
}
