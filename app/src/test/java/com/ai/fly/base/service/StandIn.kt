package com.ai.fly.base.service

import android.os.Looper
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.http.HostInterceptor
import java.nio.file.Files
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import tv.athena.util.RuntimeInfo

/**
 * Starts the stand-in server on a free port, points the placeholder hosts at it, sets the app context as the Application does
 * ([app] false: from a @BeforeClass, before Robolectric makes the Application).
 */
fun startStandIn(app: Boolean = true): StandInServer {
    val server = StandInServer.start(0, Files.createTempDirectory("stand-in").toFile())
    System.setProperty(HostInterceptor.SERVER_PROPERTY, server.url())
    if (app) {
        RuntimeContext.setContext(RuntimeEnvironment.getApplication())
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
    }
    return server
}

/** Runs the main looper until the condition holds, at most [timeoutMs]; with [stepMs], its clock moves on that much a round (delayed work runs too). */
fun await(timeoutMs: Long = 10_000, stepMs: Long = 0, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).run { if (stepMs > 0) idleFor(Duration.ofMillis(stepMs)) else idle() }
        Thread.sleep(20)
    }
}

/** Starts the stand-in server (startStandIn) before each test of a class and stops it after. */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = startStandIn()
    }

    override fun after() = server.stop()
}
