/*
 * Checks a URL against a fixed list of in-app actions and opens the matching screen through a
 * service looked up with Axis. A URL needs a scheme, a host and an "action" query parameter listed
 * in allowedActions. The function returns true when a branch handles it and false otherwise.
 */
package com.dralavo.router

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import logging.info
import com.ai.fly.main.MainService
import com.ai.fly.material.edit.MaterialEditService
import tv.athena.core.axis.Axis

/**
 * 允许通过router打开的uri
 */
@JvmField
val allowedActions = arrayListOf("web/innershare","moment/promotelist","moment/promotevideo","main/magicpic")

/**
 * 通过协议跳转
 */
fun handleUrl(context: Context, url: String): Boolean {
    val uriInfo = Uri.parse(url)
    if (TextUtils.isEmpty(uriInfo.scheme) || TextUtils.isEmpty(uriInfo.host)) {
        return false
    }

    val action = uriInfo.getQueryParameter("action")
    // Matching is exact and case-sensitive, so "Main/MagicPic" is refused.
    if (action == null || !allowedActions.contains(action)) {
        return false
    }

    when (action) {
        "web/innershare" -> Axis.getService(MainService::class.java)?.apply {
            toJssdkWebView(context, url)
            return true
        }
        "moment/promotelist" -> {
            // A missing or non-numeric videoId becomes 0L; for example "videoId=abc" gives
            // toLongOrNull() null, so 0L is passed.
            val videoTemId = uriInfo.getQueryParameter("videoId") ?: "0"
            val title = uriInfo.getQueryParameter("title") ?: ""
            Axis.getService(MainService::class.java)?.apply {
                toLuLuChatChannelList(context, videoTemId.toLongOrNull() ?: 0L, title)
            }
            // Returns true even when MainService is absent and nothing was opened.
            return true
        }
        "moment/promotevideo" -> {
            val videoTemId = uriInfo.getQueryParameter("videoId") ?: "0"
            Axis.getService(MainService::class.java)?.apply {
                toLuLuChatPlayVideo(context, videoTemId.toLongOrNull() ?: 0L)
            }
            return true
        }
        "main/magicpic" -> {
            Axis.getService(MaterialEditService::class.java)?.jumpToMagicPic(context)
            info("NoneARouter", "MAGIC_PICT:$url")
            return true
        }
        else -> Unit
    }
    return false
}
