/*
 * Sends calls through the app's network stack to the rule's server: a PHP call made with the
 * Retrofit from CommonService, a report through ReportService, and an Analytics event that travels
 * the statistics path to the same report endpoint. The server records each report request, so its
 * fields can be checked.
 */
package com.ai.fly.base.service

import analytics.Analytics
import com.ai.fly.base.repository.ServerApiType
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Data
import standin.base.BaseArea
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class NetworkStackTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun phpAndWupCallsReachTheStandInAndComeBackDecoded() {
        val common = Axis.getService(CommonService::class.java)!!
        // The debug device id decides which A/B group the server answers with.
        common.setDebugDeviceId("device-a")
        val rsp = common.getRetrofit(ServerApiType.PHP).create(ABTestServiceImpl.ABTestApi::class.java).checkAbInfo().blockingGet()
        val groups = Data.load(BaseArea::class.java, "ab_info.json").asJsonArray
        // The expected group is picked the same way, from the id's hash floorMod the group count,
        // which stays in range for a negative hash: with 5 groups, a hash of -7 gives index 3.
        val group = groups[Math.floorMod("device-a".hashCode(), groups.size())].asJsonObject
        assertEquals(group["materialShowReportInterval"].asInt, rsp.data!!.materialShowReportInterval)

        val code = Axis.getService(ReportService::class.java)!!.reportEvent("ShareClick", "{\"id\":7}").blockingFirst()
        // The report call is expected to emit code 0.
        assertEquals(0, code)
        // single asserts that exactly one report reached the server.
        val sent = server.records("reportEvent").single() as JsonObject
        assertEquals("ShareClick", sent["sType"].asString)
        assertEquals(12, sent["tId"].asJsonObject["0"].asInt)
    }

    @Test
    fun reportedEventsGoThroughTheStatisticsDispatchToTheReportServer() {
        Analytics.getInstance().reportEvent("MaterialShare", "", mapOf("bi_id" to "m2"))
        // Analytics reports asynchronously, so the test waits for the server's record.
        await { server.records("reportEvent").isNotEmpty() }
        val sent = server.records("reportEvent").single() as JsonObject
        assertEquals("MaterialShare", sent["sType"].asString)
        // The event's map is sent as JSON text in sContent.
        assertEquals("{\"bi_id\":\"m2\"}", sent["sContent"].asString)
    }
}
