package com.ai.fly.base.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class FileUploadServiceTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun fileGoesThroughTheChosenUploaderToTheStandIn() {
        val file = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "clip.mp4")
        file.writeText("video bytes")
        val progress = Axis.getService(FileUploadService::class.java)!!.uploadFile(file.path).blockingFirst()

        assertTrue(progress.url!!.startsWith(server.url()) && progress.url!!.endsWith(".mp4"))
        assertEquals("video bytes", URL(progress.url).readText())
    }
}
