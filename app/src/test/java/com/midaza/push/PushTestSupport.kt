package com.midaza.push

import android.os.Looper
import com.yy.mobile.http.HostInterceptor
import java.nio.file.Files
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The stand-in server, started before Robolectric makes the Application (from a test class's
 * @BeforeClass), so that push, started by the Application, logs in at it.
 */
fun startPushServer(): StandInServer {
    val server = StandInServer.start(0, Files.createTempDirectory("stand-in").toFile())
    System.setProperty(HostInterceptor.SERVER_PROPERTY, server.url())
    return server
}

/** Runs the main looper, its clock moving on (delayed work of the push core too), until the condition holds (at most 20 s). */
fun settle(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** The records of a kind that the stand-in server kept, as text. */
fun StandInServer.texts(kind: String): List<String> = records(kind).map { it.toString() }
