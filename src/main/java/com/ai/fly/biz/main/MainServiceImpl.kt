package com.ai.fly.biz.main

import android.content.Context
import app.channel.ChannelHelper
import com.ai.fly.main.MainService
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

    /** The channel pages need the channel option, which ChannelHelper sets before it starts them. */
    override fun toLuLuChatChannelList(context: Context, videoId: Long, title: String) =
        ChannelHelper.startChannelWithTitle(context, videoId, title)

    override fun toLuLuChatPlayVideo(context: Context, videoId: Long) = ChannelHelper.startChannel(context, videoId)
}
