package com.ai.fly.biz.main

import ads.AdUtils
import ads.decor
import ads.findText
import android.app.Application
import android.content.DialogInterface
import android.os.Build
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.R
import com.ai.fly.base.BaseApplication
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.biz.widget.AppExitDialog
import com.ai.fly.material.home.MaterialHomeFragment
import com.dralavo.venus.VenusResourceService
import com.google.gson.Gson
import com.ycloud.api.config.DavinciLog
import encodeconfig.H264SoftEncode
import com.yy.mobile.http.HostInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.axis.Axis
import java.io.File

/** The manifest's Application starts the launcher; its start tasks (VodInitTask empties the video cache), the splash ad, two tabs, a tab switch, the Venus load and the Home list (failed, then retried) and the exit dialog. */
@RunWith(RobolectricTestRunner::class)
class MainStartTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun launcherShowsTabsSwitchesLoadsModelsAndAsksBeforeExit() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is BaseApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val oldVideo = File(app.cacheDir, ".vflyVideo/old.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        // the first model load finds no server; Retry, with the server back, loads the models
        System.setProperty(HostInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1")
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(!oldVideo.exists() && oldVideo.parentFile!!.isDirectory)

        val progress = ShadowDialog.getLatestDialog() as CommonProgressDialog
        assertTrue(progress.isShowing)
        await(stepMs = 50) { ShadowDialog.getLatestDialog() is AlertDialog }
        assertFalse(progress.isShowing)
        System.setProperty(HostInterceptor.SERVER_PROPERTY, standIn.server.url())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { progress.isShowing }
        await(stepMs = 50) { !progress.isShowing }
        assertTrue(Axis.getService(VenusResourceService::class.java)!!.isHadLoadListSuccess(*MainActivity.modelTypes()))
        assertEquals(100, progress.progress)
        // the Home list, which found no server at start, loads too
        await { (activity.findViewById<RecyclerView>(R.id.materialRv).adapter as MaterialHomeFragment.MaterialHomeAdapter).data.size == 5 }
        // a non-member: splash 1 shows once it has loaded
        await { findText(decor(activity), "Test ad ${AdUtils.getAdmobIds()!!.splashAdId1}") != null }

        val home = activity.findViewById<View>(R.id.tab_home)
        val me = activity.findViewById<View>(R.id.tab_me)
        assertTrue(home.isSelected && !me.isSelected)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.homePageFl).visibility)
        me.performClick()
        await(stepMs = 50) { me.isSelected }
        assertFalse(home.isSelected)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mePageFl).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.homePageFl).visibility)

        activity.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as AppExitDialog
        assertTrue(exit.isShowing && !activity.isFinishing)
        exit.findViewById<View>(R.id.positiveTv).performClick()
        assertTrue(activity.isFinishing)
    }

    /** The remote encode settings for this model reach the encoder under the keys they came in. */
    @Test
    fun remoteEncodeSettingsForThisModelReachTheEncoder() {
        val json = """{"setting": {"soft-encode": "1", "use-ffmpeg-mediacodec-dec": "1"}, "model_list": ["${Build.MODEL}"]}"""
        MainViewModel(ApplicationProvider.getApplicationContext()).applySoftEncodeSettings(Gson().fromJson(json, H264SoftEncode::class.java))
        assertTrue(DavinciLog.getInstance().encodeParams.contains("\"use-ffmpeg-mediacodec-dec\":\"1\""))
    }
}
