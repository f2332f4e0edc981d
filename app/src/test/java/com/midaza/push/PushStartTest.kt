package com.midaza.push

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.base.BaseApplication
import com.ai.fly.base.service.startStandIn
import com.melvirex.vfly.PushService
import com.yy.pushsvc.simplify.TokenStore
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import tv.athena.core.axis.Axis

/** Push, started by the Application, logs its device in; an account is bound and unbound; a vendor token and the city are reported. */
@RunWith(RobolectricTestRunner::class)
class PushStartTest {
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
    fun startLogsInBindsUnbindsAndReportsTokenAndCity() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The real Application, not a plain one, so it is what started push.
        assertTrue(app is BaseApplication)
        settle { TokenStore.getInstance().tokenID.isNotEmpty() }
        // single() fails if the device logged in zero or several times.
        val login = server.texts("push.login").single()
        assertTrue(login.contains("\"appid\":\"1001\""))

        val push = Axis.getService(PushService::class.java)!!
        push.bindAccount("42")
        settle { server.texts("push.bind").isNotEmpty() }
        assertTrue(server.texts("push.bind").single().contains("\"account\":\"42\""))
        // With null, the unbind still carries account 42, the one bound above.
        push.unBindAccount(null)
        settle { server.texts("push.unbind").isNotEmpty() }
        assertTrue(server.texts("push.unbind").single().contains("\"account\":\"42\""))

        TokenStore.getInstance().dispatchToken(app, "FCM", "fcm-token-1")
        settle { server.texts("push.deviceinfo").any { it.contains("fcm-token-1") } }
        // getToken returns the token dispatched on the previous lines.
        assertEquals("fcm-token-1", push.getToken())
        push.setLocation("Lyon")
        // The city report also carries the FCM token sent earlier.
        settle { server.texts("push.deviceinfo").any { it.contains("\"city\":\"Lyon\"") && it.contains("fcm-token-1") } }
    }
}
