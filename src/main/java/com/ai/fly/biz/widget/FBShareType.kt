package com.ai.fly.biz.widget

/** Where FBShareDialog shares to on Facebook. */
enum class FBShareType { FEED, REELS, STORIES }
