package com.melvirex.vfly.bean

/** The push message under the name the push module imports. */
typealias PushMessage = com.ai.fly.push.bean.PushMessage
