package com.ai.fly.utils

/** A local video's file size (bytes), duration (ms) and frame size. */
class VideoMediaInfo(val path: String, val size: Long, val duration: Long, val width: Int, val height: Int)
