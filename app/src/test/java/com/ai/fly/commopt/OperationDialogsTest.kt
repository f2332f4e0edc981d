/*
 * Seeds the server through /commopt/add with three popups (image, two-button and upgrade), each
 * tagged with this device's guid. It then starts a plain Activity and waits until all three
 * dialogs are shown, in the order they were added. It also points the app's sourceDir at a
 * 2048-byte file, so that VFlyApkService's APK copy can be compared byte for byte with it.
 */
package com.ai.fly.commopt

import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.VFlyApkService
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.axis.Axis

/** At start the app shows the server's operation popups for this device and makes the APK copy to share. */
@RunWith(RobolectricTestRunner::class)
class OperationDialogsTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun startShowsThePopupsAndCopiesTheApk() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Each byte is its index wrapped to a byte, so index 256 gives 0 again; a copy that
        // truncates or shifts the data would not match.
        val apk = File(app.filesDir, "base.apk").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The APK copy reads from sourceDir, so sourceDir is pointed at this file.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.sourceDir = apk.path
        val device = Axis.getService(CommonService::class.java)!!.guid
        val client = OkHttpClient()
        listOf("""{"type":"image","image":"https://img.example/feed/cover/1.png"}""", """{"type":"two_button","title":"New templates","message":"Try them now"}""",
            """{"type":"upgrade","message":"A new version is out"}""").forEach {
            // The device field is put in as the first key of each JSON object, which ties the
            // popup to this device's guid.
            val body = it.replaceFirst("{", """{"device":"$device",""").toRequestBody("application/json".toMediaType())
            // Only the request matters here, and close releases each response.
            client.newCall(Request.Builder().url(server.url() + "/commopt/add").post(body).build()).execute().close()
        }

        // A plain Activity is enough to bring up the popups; MainActivity is not started.
        Robolectric.buildActivity(Activity::class.java).setup()
        await { ShadowDialog.getShownDialogs().size == 3 }
        val dialogs = ShadowDialog.getShownDialogs()
        assertEquals("New templates", dialogs[1].findViewById<TextView>(R.id.box_alert_dialog_title_tv).text.toString())
        assertEquals("A new version is out", dialogs[2].findViewById<TextView>(R.id.box_alert_dialog_message_tv).text.toString())
        // Tapping the image dismisses its own dialog.
        dialogs[0].findViewById<android.view.View>(R.id.image).performClick()
        assertEquals(false, dialogs[0].isShowing)

        val apkService = Axis.getService(VFlyApkService::class.java)!!
        // The copy is made in the background, and fetchApkPath stays null or empty until the copy
        // exists.
        await { !apkService.fetchApkPath().isNullOrEmpty() }
        assertArrayEquals(apk.readBytes(), File(apkService.fetchApkPath()!!).readBytes())
    }
}
