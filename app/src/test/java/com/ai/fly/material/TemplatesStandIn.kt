package com.ai.fly.material

import android.os.Looper
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.http.HostInterceptor
import java.nio.file.Files
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Starts the stand-in server on a free port, points the placeholder hosts at it, sets the app context. */
fun startTemplatesStandIn(): StandInServer {
    val server = StandInServer.start(0, Files.createTempDirectory("stand-in").toFile())
    System.setProperty(HostInterceptor.SERVER_PROPERTY, server.url())
    RuntimeContext.setContext(RuntimeEnvironment.getApplication())
    tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
    return server
}

/** Runs the main looper until the condition holds, at most 10 s. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
