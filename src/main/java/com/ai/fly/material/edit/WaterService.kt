package com.ai.fly.material.edit

/** The watermark of the exported videos: checks the server for a newer one. */
interface WaterService {
    fun checkWaterUpdate()
}
