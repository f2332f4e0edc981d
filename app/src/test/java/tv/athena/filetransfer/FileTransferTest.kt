/*
 * Tests resumable downloads through IFileTransferService, with the transfer process created and
 * bound in the test. Each test writes the first 4000 of 10,000 content bytes to v.mp4.tmp and then
 * asks for v.mp4 with isContinuing set. An in-process HttpServer serves the content either from
 * the offset in a Range header or always whole. The first test checks that exactly one request
 * asked from byte 4000, that the file is complete and that progress ends at 100. The second checks
 * that a whole-file answer still gives exactly the content.
 */
package tv.athena.filetransfer

import android.content.ComponentName
import com.ai.fly.base.service.await
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
class FileTransferTest {
    /**
     * Bytes cycle through 0..250, and since 251 does not divide 4000, a part written at the wrong
     * offset shows up as a mismatch.
     */
    private val content = ByteArray(10_000) { (it % 251).toByte() }
    /**
     * Records each request's Range header, or null when there is none, for the first test's check.
     */
    private val ranges = mutableListOf<String?>()
    // a file host that answers ranges, as a CDN does
    private val host = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v.mp4") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            ranges.add(range)
            // "bytes=4000-" gives 4000 and a missing header gives 0; only an open-ended range is
            // parsed.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // A range gets 206 with the remaining length, for example 6000 bytes from offset 4000;
            // otherwise it is 200 with all 10,000 bytes.
            exchange.sendResponseHeaders(if (from > 0) 206 else 200, (content.size - from).toLong())
            exchange.responseBody.use { it.write(content, from, content.size - from) }
        }
        // one that ignores ranges and sends the whole file
        createContext("/whole/") { exchange ->
            exchange.sendResponseHeaders(200, content.size.toLong())
            // Sends status 200 and all 10,000 bytes whatever was asked, so the client has to drop
            // the 4000 it holds instead of appending.
            exchange.responseBody.use { it.write(content) }
        }
        start()
    }

    @After
    fun tearDown() = host.stop(0)

    @Test
    fun resumableDownloadThroughTheTransferProcess() {
        val progress = mutableListOf<Int>()
        val file = resume("/v.mp4") { progress.add(it) }

        // Exactly one request, and it resumed from the size of the partial file.
        assertEquals(listOf<String?>("bytes=4000-"), ranges)
        assertArrayEquals(content, file.readBytes())
        assertEquals(100, progress.last())
    }

    @Test
    fun resumeFromAHostThatIgnoresTheRangeWritesTheFileAnew() {
        // Had the full answer been appended to the kept 4000 bytes, the file would be 14,000 bytes
        // and fail this check.
        assertArrayEquals(content, resume("/whole/v.mp4").readBytes())
    }

    /** Downloads [path] of the host into a folder that holds its first 4000 bytes, through the transfer process. */
    private fun resume(path: String, onProgress: (Int) -> Unit = {}): File {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.setAppContext(app)
        // the system's part: binding hands the client the transfer process's messenger
        val process = Robolectric.buildService(FileTransferProcess::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileTransferProcess::class.java), process.onBind(null))
        val dir = Files.createTempDirectory("dl").toFile()
        // The partial file sits beside the target under the .tmp name, which the continuing
        // download builds on.
        File(dir, "v.mp4.tmp").writeBytes(content.copyOf(4_000))
        val url = "http://127.0.0.1:${host.address.port}$path"
        // Set by whichever callback ends the transfer; a failure becomes a message, so the
        // assertion below shows its code.
        var done: String? = null

        Axis.getService(IFileTransferService::class.java)!!.download(
            DownloadInfo(url, dir.absolutePath, "v.mp4", isContinuing = true),
            object : IFileTransferCallback {
                override fun onProgress(percent: Int) { onProgress(percent) }
                override fun onSuccess(path: String) { done = path }
                override fun onFailure(code: Int, message: String) { done = "failed $code $message" }
                override fun onStart() {}
                override fun onCanceled() {}
            })
        // Polls every 50 ms until success or failure has been reported.
        await(stepMs = 50) { done != null }

        // On success the reported path is the final v.mp4, not the .tmp file.
        assertEquals(File(dir, "v.mp4").absolutePath, done)
        return File(dir, "v.mp4")
    }
}
