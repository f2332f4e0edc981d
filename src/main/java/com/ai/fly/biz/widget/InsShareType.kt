package com.ai.fly.biz.widget

/** Where InsShareDialog shares to on Instagram. */
enum class InsShareType { FEED, STORIES, CHAT }
