package com.ai.fly.main

import android.content.Context

/** Opens the main screen with an action, and the pages that actions and settings lead to. */
interface MainService {
    /** Starts the main screen, which runs the action (an app URL) once it is shown. */
    fun start(context: Context, action: String)

    /** Opens a URL in the web view with the JS bridge. */
    fun toJssdkWebView(context: Context?, url: String)

    fun toLuLuChatChannelList(context: Context, videoId: Long, title: String)

    fun toLuLuChatPlayVideo(context: Context, videoId: Long)
}
