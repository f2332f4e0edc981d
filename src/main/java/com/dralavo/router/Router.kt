package com.dralavo.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.ai.fly.main.MainService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import tv.athena.core.axis.Axis

/**
 * Opens an app URL: `material/edit` (bi_id) in the template editor, `home/category` (type) on the Home tab, the
 * others through [handleUrl]; false when no route takes it. Without an Activity, the main screen runs the URL.
 */
object Router {
    private val ownActions = listOf("material/edit", "home/category")

    @JvmStatic
    fun open(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        val action = uri.getQueryParameter("action")
        if (uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty() || (action !in ownActions && action !in allowedActions)) return false
        val activity = context as? Activity ?: return Axis.getService(MainService::class.java)?.start(context, url) != null
        return when (action) {
            "material/edit" -> Axis.getService(MaterialEditService::class.java)?.start(activity, uri.getQueryParameter("bi_id"))
            "home/category" -> Axis.getService(MaterialHomeService::class.java)
                ?.startCategoryActivity(activity, uri.getQueryParameter("type"), "deeplink")
            else -> return handleUrl(activity, url)
        } != null
    }
}
