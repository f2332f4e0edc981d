/*
 * Tracks whether the bottom navigation bar is visible for an activity. The expected bar height
 * comes from the system dimension resource, gated by the system config flag and the
 * qemu.hw.mainkeys property. On API 20 and above, the first window insets dispatched to the decor
 * view are compared with that height; older devices compare real and usable display heights
 * instead. The result is kept in one shared flag, so isNavigationBarShown reflects the latest
 * listenNavigationBarInsets run.
 */
package com.ai.fly.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build

object NavigationBarHelper {
    private var navigationBarShown = false

    interface NavigationBarListener {
        fun onNavigationBarChanged(isShown: Boolean, height: Int)
    }

    fun listenNavigationBarInsets(activity: Activity?, listener: NavigationBarListener?) {
        if (activity == null) {
            return
        }
        val navBarHeight = getNavigationBarHeight(activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            val decorView = activity.window.decorView
            // Shown means the bottom inset equals the bar height exactly: with a 126px bar, an
            // inset of 126 gives true and 0 gives false, and a zero height always gives false.
            decorView.setOnApplyWindowInsetsListener { v, insets ->
                navigationBarShown =
                    navBarHeight > 0 && insets?.systemWindowInsetBottom == navBarHeight
                if (listener != null) {
                    val insetBottom = insets?.systemWindowInsetBottom ?: 0
                    // Insets taller than the bar, such as those that include a keyboard, are not
                    // reported to the listener, although the flag is still updated.
                    if (insetBottom <= navBarHeight) {
                        listener.onNavigationBarChanged(
                            navigationBarShown,
                            insetBottom
                        )
                    }
                }
                // The listener removes itself, so only the first inset dispatch is examined; the
                // insets are then handed to the view's default handling.
                activity.window.decorView.setOnApplyWindowInsetsListener(null)
                v.onApplyWindowInsets(insets)
            }
        } else {
            navigationBarShown = hasNavigationBarBySize(activity)
        }
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        return if (hasNavigationBarConfig(activity)) {
            val resources = activity.resources
            val resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * 判断是否有navigationBar底部的导航栏
     */
    @SuppressLint("PrivateApi")
    private fun hasNavigationBarConfig(context: Context): Boolean {
        val res = context.resources
        val resourceId = res
            .getIdentifier("config_showNavigationBar", "bool", "android")
        var hasNav = false
        if (resourceId > 0) {
            //有导航栏
            hasNav = res.getBoolean(resourceId)
        }
        try {
            val systemPropertiesClass =
                Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass
                .getMethod("get", String::class.java)
            val navBarOverride = m
                .invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            // The property overrides the resource: "1" means hardware keys and no bar, "0" forces
            // a bar, and anything else keeps the resource value; if the reflective lookup throws,
            // the resource value is used.
            return if ("1" == navBarOverride) {
                //隐藏导航栏
                false
            } else if ("0" == navBarOverride) {
                //有导航栏
                true
            } else {
                hasNav
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasNav
    }

    fun isNavigationBarShown(): Boolean {
        return navigationBarShown
    }

    private fun hasNavigationBarBySize(activity: Activity): Boolean {
        val defaultDisplay = activity.windowManager.defaultDisplay
        val point = Point()
        val realPoint = Point()
        defaultDisplay.getSize(point)
        defaultDisplay.getRealSize(realPoint)
        val realH = realPoint.y
        val displayH = point.y
        // A difference between real and usable height, e.g. 1920 against 1794, is taken as a bar
        // occupying the gap.
        return realH != displayH
    }
}
