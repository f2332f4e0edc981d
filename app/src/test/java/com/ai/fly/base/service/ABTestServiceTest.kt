package com.ai.fly.base.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class ABTestServiceTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun abInfoIsFetchedCachedAndReadBack() {
        val service = Axis.getService(ABTestService::class.java)!!
        service.checkAbInfoUpdate()
        await { service.getCurAbInfo().materialShowReportInterval != null }

        val restored = ABTestServiceImpl().getCurAbInfo()
        assertEquals(service.getCurAbInfo().materialShowReportInterval, restored.materialShowReportInterval)
        assertEquals(service.getCurAbInfo().userUndertakeTest, restored.userUndertakeTest)
    }
}
