/*
 * Checks that ReportHelper keeps a report in its database while the server cannot be reached, and
 * sends it once connectivity changes. The server address comes from the system property that
 * HostInterceptor reads, so the test points it first at a closed port and then at the rule's
 * server.
 */
package com.ai.fly.base.service

import android.content.Intent
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.base.report.ReportType
import com.google.gson.JsonObject
import com.yy.mobile.http.HostInterceptor
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportCacheTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server
    private val app = RuntimeEnvironment.getApplication()

    /** Rows in the report cache, -1 until ReportHelper has made its table. */
    private fun cachedRows(): Int = runCatching {
        // Opening the database can create it empty; the count then fails on the missing table, and
        // runCatching turns that into -1.
        app.openOrCreateDatabase("alobtp", 0, null).use { db ->
            db.rawQuery("SELECT COUNT(*) FROM looog", null).use { it.moveToFirst(); it.getInt(0) }
        }
    }.getOrDefault(-1)

    @Test
    fun reportIsCachedWhileTheServerIsDownAndSentWhenItIsUp() {
        ReportHelper.init(app)
        // Binds a free port and closes it at once, so nothing listens there and the send fails.
        val deadPort = ServerSocket(0).use { it.localPort }
        System.setProperty(HostInterceptor.SERVER_PROPERTY, "http://127.0.0.1:$deadPort")
        ReportHelper.report(ReportType.MaterialMakeFailed, mapOf("bi_id" to "m1"))
        // The failed report is kept as exactly one cached row.
        await { cachedRows() == 1 }

        System.setProperty(HostInterceptor.SERVER_PROPERTY, server.url())
        // The connectivity broadcast makes ReportHelper try the cached reports again.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        // After the resend the cache is empty and the server holds exactly one report.
        await { cachedRows() == 0 }
        val sent = server.records("reportEvent").single() as JsonObject
        assertEquals("MaterialMakeFailed", sent["sType"].asString)
        assertEquals(true, sent["sContent"].asString.contains("\"bi_id\":\"m1\""))
    }
}
