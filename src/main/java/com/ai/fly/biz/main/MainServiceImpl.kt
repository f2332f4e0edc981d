package com.ai.fly.biz.main

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.ai.fly.main.MainService
import com.dralavo.log.Logger2
import com.obdelia.webview.api.IWebViewService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/** The main screen with an action, the JS-bridge web view, and the channel video pages. */
@ServiceRegister(serviceInterface = MainService::class)
class MainServiceImpl : MainService {

    override fun start(context: Context, action: String) = MainActivity.start(context, action)

    override fun toJssdkWebView(context: Context?, url: String) {
        context ?: return
        Axis.getService(IWebViewService::class.java)?.toJSSupportedWebView(context, url, null, 0)
    }

    override fun toLuLuChatChannelList(context: Context, videoId: Long, title: String) =
        startIfPresent(context, "com.obdelia.luluchatchannel.videolist.VideoListActivity", Intent().putExtra("title", title).putExtra("video_id", videoId))

    override fun toLuLuChatPlayVideo(context: Context, videoId: Long) =
        startIfPresent(context, "com.obdelia.luluchatchannel.playvideo.PlayVideoActivity", Intent().putExtra("video_id", videoId))

    /** The channel pages are started by name, when this app declares them. */
    private fun startIfPresent(context: Context, className: String, intent: Intent) {
        intent.component = ComponentName(context, className)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Logger2.info("MainService", "$className is not in this app")
        }
    }
}
