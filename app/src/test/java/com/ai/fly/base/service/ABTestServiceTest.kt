/*
 * Fetches the A/B info from the server that StandInRule runs, and checks that a new
 * ABTestServiceImpl reads the same values back from what the first one stored.
 */
package com.ai.fly.base.service

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class ABTestServiceTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun abInfoIsFetchedCachedAndReadBack() {
        val service = Axis.getService(ABTestService::class.java)!!
        service.checkAbInfoUpdate()
        // The fetch is asynchronous; the interval stays null until the reply has been applied.
        await { service.getCurAbInfo().materialShowReportInterval != null }

        // A new instance that has not fetched, so its values can only come from the stored copy.
        val restored = ABTestServiceImpl().getCurAbInfo()
        assertEquals(service.getCurAbInfo().materialShowReportInterval, restored.materialShowReportInterval)
        assertEquals(service.getCurAbInfo().userUndertakeTest, restored.userUndertakeTest)
    }
}
