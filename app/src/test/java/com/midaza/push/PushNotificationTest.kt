package com.midaza.push

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.base.service.startStandIn
import com.ai.fly.biz.main.MainActivity
import com.yy.pushsvc.activity.EFoxCustomNotificationCancelActivity
import com.yy.pushsvc.receiver.EFoxCustomCancelManager
import com.yy.pushsvc.simplify.TokenStore
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** An arriving message is dispatched and shown; its click opens MainActivity with the push action; a dismissal is handled. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = startStandIn(app = false)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun messageShowsNotificationWhoseClickOpensMainAndWhoseDismissIsHandled() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The message is dispatched only after TokenStore holds a non-empty token id, polled for
        // at most 20 s.
        settle { TokenStore.getInstance().tokenID.isNotEmpty() }
        val action = "vfly://material?id=7&action_tag=push"
        val payload = JSONObject().put("title", "New template").put("desc", "Try it").put("action", action).put("pushId", 31)
        // The payload travels as a JSON string inside the message, not as a nested object; pushid
        // 31 matches the payload's pushId.
        val msg = JSONObject().put("msgid", 3001).put("pushid", 31).put("payload", payload.toString())
        assertTrue(TokenStore.getInstance().dispacthMsg(app, "FCM", msg))

        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // single() also asserts that exactly one notification was posted.
        val notification = nm.allNotifications.single()
        assertEquals("New template", shadowOf(notification).contentTitle.toString())
        settle { server.texts("push.statistics").any { it.contains("\"stat\":2") } }

        // savedIntent is the intent wrapped in the content PendingIntent; building
        // DefaultNotificationClickActivity with it stands for a tap.
        val click = shadowOf(notification.contentIntent).savedIntent
        Robolectric.buildActivity(DefaultNotificationClickActivity::class.java, click).setup()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(action, started.getStringExtra("action"))
        settle { server.texts("push.statistics").any { it.contains("\"stat\":4") } }

        val dismiss = shadowOf(notification.deleteIntent).savedIntent
        assertEquals(EFoxCustomNotificationCancelActivity::class.java.name, dismiss.component!!.className)
        // Read before the dismissal because cancelCount lives on a singleton; the +1 check shows
        // exactly one cancel was handled.
        val cancels = EFoxCustomCancelManager.getInstance().cancelCount
        Robolectric.buildActivity(EFoxCustomNotificationCancelActivity::class.java, dismiss).setup()
        assertEquals(cancels + 1, EFoxCustomCancelManager.getInstance().cancelCount)
    }
}
