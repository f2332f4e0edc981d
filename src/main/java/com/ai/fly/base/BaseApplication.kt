package com.ai.fly.base

import app.lifecycle.ActivityHandler
import app.lifecycle.ActivityListener
import app.startup.ServicesPrefetchTask
import app.startup.VodInitTask
import com.ai.fly.holi.HoliJsApiModule
import com.obdelia.webview.api.IWebViewService
import adservice.AdServiceFactory
import app.editor.DavinciHost
import com.dralavo.davinci.editor.DavinciRegistry
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.biz.main.AdConfigImpl
import com.ai.fly.push.AppPushConfig
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstorewrapper.MsServicesFactoryImpl
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger2
import com.melvirex.vfly.PushService
import tv.athena.core.axis.Axis
import tv.athena.config.manager.AppConfig

/**
 * The app's Application: sets the runtime context, registers the ARouter routes that the code
 * names, starts the report cache, the remote config and the ads, sets the music store's services, and tracks
 * whether an activity of the app is in the foreground.
 */
open class BaseApplication : tv.athena.platform.BaseApplication() {
    companion object {
        private const val TAG = "BaseApplication"

        /** The config set (bssCode) that the app reads, and the config host. */
        private const val CONFIG_BSS_CODE = "mob"
        private const val CONFIG_BASE_URL = "https://config.example"

        /**
         * The @Route paths of the code and their activities. No route table is generated at build
         * time, so they are registered at start; an activity not in the build is skipped.
         */
        private val ROUTES = mapOf(
            "/main/main" to "com.ai.fly.biz.main.MainActivity",
            "/moment/preview" to "com.ai.fly.video.preview.VideoPreviewActivity"
        )
    }

    private var startedActivities = 0

    /** The startup tasks of app/startup, run in turn on the first activity that the app creates. */
    private var startupTasks: List<ActivityHandler>? = listOf(ServicesPrefetchTask(), VodInitTask())

    /** True while an activity of the app is started. */
    fun isAppForeground(): Boolean = startedActivities > 0

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        RuntimeContext.setContext(this)
    }

    override fun onCreate() {
        super.onCreate()
        RuntimeContext.setContext(this)
        registerActivityLifecycleCallbacks(ForegroundTracker())
        initRouter()
        ReportHelper.init(this)
        AppConfig.init(CONFIG_BSS_CODE, CONFIG_BASE_URL)
        AdServiceFactory.getInstance().start(AdConfigImpl(this), isDebugger())
        Axis.getService(PushService::class.java)?.initPush(this, AppPushConfig(this))
        Axis.getService(IWebViewService::class.java)?.addJsApiModule(HoliJsApiModule())
        DavinciRegistry.initWithOption(DavinciHost.option(this))
        MusicStoreAPI.setServiceFactory(MsServicesFactoryImpl::class.java)
    }

    private fun runStartupTasks(activity: Activity?, tasks: List<ActivityHandler>) {
        tasks.firstOrNull()?.handle(activity, ActivityListener { runStartupTasks(it, tasks.drop(1)) })
    }

    /** ARouter finds no generated route table in this build; the routes are added here, a group each (ARouter refuses a group of routes of several groups). */
    private fun initRouter() {
        ARouter.init(this)
        ROUTES.forEach { (path, className) ->
            val activity = try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                null
            }
            if (activity != null) {
                val group = path.substring(1).substringBefore('/')
                ARouter.getInstance().addRouteGroup { it[path] = RouteMeta.build(RouteType.ACTIVITY, activity, path, group, null, -1, Int.MIN_VALUE) }
            }
        }
    }

    override fun enableMultiDex(): Boolean = false

    override fun crashAppId(): String = ""

    override fun isDebugger(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun delayTask() {
        Logger2.info(TAG, "delayed start work done")
    }

    private inner class ForegroundTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities++
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities = maxOf(0, startedActivities - 1)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            startupTasks?.let { startupTasks = null; runStartupTasks(activity, it) }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
