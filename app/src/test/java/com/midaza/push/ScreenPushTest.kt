package com.midaza.push

import android.app.Application
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.base.service.startStandIn
import com.melvirex.vfly.PushService
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.material.ScreenMaterialFragment
import com.midaza.push.lockscreen.pictext.ScreenPicTextFragment
import com.midaza.push.lockscreen.video.ScreenVideoFragment
import com.yy.pushsvc.core.DeviceProxy
import com.yy.pushsvc.service.outline.FetchOutlineMsgService
import com.yy.pushsvc.simplify.TokenStore
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.StandInServer
import tv.athena.core.axis.Axis

/**
 * Robolectric's own WallpaperManager shadow names an API 36 class that SDK 35 lacks; this one has
 * no wallpaper.
 */
@Implements(WallpaperManager::class)
class NoWallpaperShadow {
    @Implementation
    fun getDrawable(): Drawable? = null
}

/** Offline messages are pulled and delivered; a screenPush message opens ScreenPushActivity with the page of its style. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoWallpaperShadow::class])
class ScreenPushTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = startStandIn(app = false)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * One card serves every style. pushId is msgId + 100 (4001 gives 4101), in both the payload
     * and the outer message.
     */
    private fun screenPush(msgId: Long, style: String, showType: Int): JSONObject {
        val card = JSONObject().put("title", "$style title").put("subTitle", "sub").put("action", "vfly://home?action_tag=push")
        val screen = JSONObject().put("styleType", style).put("showType", showType)
        // picText takes the card itself, video a one-card list, and any other style, material
        // included, a list holding the card twice.
        when (style) {
            "picText" -> screen.put("picTextPushMsg", card)
            "video" -> screen.put("videoPushMsgList", JSONArray().put(card))
            else -> screen.put("materialPushMsgList", JSONArray().put(card).put(card))
        }
        val payload = JSONObject().put("pushId", msgId + 100).put("screenPush", screen)
        return JSONObject().put("msgid", msgId).put("pushid", msgId + 100).put("payload", payload.toString())
    }

    /**
     * POSTs {deviceId, msg} to the server's queue. Asserting 200 makes a rejected message fail
     * here rather than later, as a page that never opened.
     */
    private fun queue(deviceId: String, msg: JSONObject) {
        val connection = URL(server.url() + "/push/sendMsg").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // use closes the stream, which finishes the body before responseCode is read.
        connection.outputStream.use { it.write(JSONObject().put("deviceId", deviceId).put("msg", msg).toString().toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    /**
     * Drains every start recorded on the application and keeps only the ScreenPushActivity ones;
     * the rest are consumed and lost. Each call returns only starts made since the previous call.
     */
    private fun startedScreenPushes(): List<Intent> =
        generateSequence { shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity }
            .filter { it.component?.className == ScreenPushActivity::class.java.name }.toList()

    /**
     * The message travels as a serialized ScreenPushMsg under ext_push_msg.
     */
    private fun styleOf(intent: Intent) = (intent.getSerializableExtra("ext_push_msg") as ScreenPushMsg).styleType

    /**
     * Builds the activity from the intent and returns the class of the fragment in contentFl; !!
     * fails if no page was added.
     */
    private fun pageOf(intent: Intent) =
        Robolectric.buildActivity(ScreenPushActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(R.id.contentFl)!!.javaClass

    @Test
    fun pulledScreenPushesOpenTheirPages() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        settle { TokenStore.getInstance().tokenID.isNotEmpty() }
        // The queue is keyed by this hdid.
        val device = DeviceProxy.getHdid(app)
        queue(device, screenPush(4001, "picText", 2))
        queue(device, screenPush(4002, "video", 2))
        queue(device, screenPush(4003, "material", 2))
        // Same style as 4002 but with showType 1.
        queue(device, screenPush(4004, "video", 1))

        // the pull service that push started, bound as Android binds it
        val start = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == FetchOutlineMsgService::class.java.name }
        // Only created, not bound; its binder from onBind goes straight to push's connection
        // below.
        val service = Robolectric.buildService(FetchOutlineMsgService::class.java, start).create()
        // push's connection is picked out by its class name prefix among the recorded bound
        // connections.
        val connection = shadowOf(app).boundServiceConnections.first { it.javaClass.name.startsWith("com.yy.pushsvc.YYPush") }
        connection.onServiceConnected(ComponentName(app, FetchOutlineMsgService::class.java), service.get().onBind(start))
        // Flags 0 and startId 1, as for a first start.
        service.startCommand(0, 1)

        val shown = mutableListOf<Intent>()
        // The list accumulates because each call drains the queue; the wait ends at three or more
        // pages.
        settle { shown.addAll(startedScreenPushes()); shown.size >= 3 }
        // the pages open over the lock screen
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val pages = mapOf("picText" to ScreenPicTextFragment::class.java, "video" to ScreenVideoFragment::class.java, "material" to ScreenMaterialFragment::class.java)
        // Compared as sets, so the order of delivery doesn't matter.
        assertEquals(pages.keys, shown.map { styleOf(it) }.toSet())
        shown.forEach { assertEquals(pages[styleOf(it)], pageOf(it)) }

        // the one for a lit, unlocked screen waits for the screen to go off
        Axis.getService(PushService::class.java)!!.onScreenAction(app, Intent.ACTION_SCREEN_OFF)
        val cached = mutableListOf<Intent>()
        // The held page has to start only once the screen-off action has been sent.
        settle { cached.addAll(startedScreenPushes()); cached.isNotEmpty() }
        // single() also asserts that exactly one page was held back.
        assertEquals(ScreenVideoFragment::class.java, pageOf(cached.single()))
    }
}
