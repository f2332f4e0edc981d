/*
 * Uploads a small file through FileUploadService and checks that the returned URL lies on the
 * rule's server and serves the written bytes back.
 */
package com.ai.fly.base.service

import android.webkit.MimeTypeMap
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class FileUploadServiceTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun fileGoesThroughTheChosenUploaderToTheStandIn() {
        // as on a device, the MIME map knows mp4 (the OSS SDK sends its type)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4")
        file.writeText("video bytes")
        // blockingFirst waits for the first progress value, which the assertions below expect to
        // carry the final URL.
        val progress = Axis.getService(FileUploadService::class.java)!!.uploadFile(file.path).blockingFirst()

        // The URL must be on the server and keep the file's .mp4 extension.
        assertTrue(progress.url!!.startsWith(server.url()) && progress.url!!.endsWith(".mp4"))
        // Reads the uploaded content back over HTTP from that URL.
        assertEquals("video bytes", URL(progress.url).readText())
    }
}
