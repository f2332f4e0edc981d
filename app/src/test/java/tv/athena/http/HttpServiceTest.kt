/*
 * Checks the HTTP service against a local server in two ways. First, ConfigApi, turned into calls
 * by http.create, posts config requests as JSON and as a form and gets parsed ConfigResponse
 * objects back. Second, a ProgressRequestBody written twice sends its whole content both times and
 * reports progress for each write. The call helper turns the callback API into a blocking result
 * and fails on an error or after ten seconds.
 */
package tv.athena.http

import app.config.ConfigApi
import java.nio.file.Files
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {
    private val server = StandInServer.start(0, Files.createTempDirectory("stand-in").toFile())

    @After
    fun tearDown() = server.stop()

    @Test
    fun annotatedInterfaceBecomesCalls() {
        RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val http = Axis.getService(IHttpService::class.java)!!
        // Points the service at the local server through the header key AppConfig_EnvHost_Key; no
        // other base url is given in this test.
        http.getConfig().addHeader("AppConfig_EnvHost_Key", server.url()).apply()
        val api = http.create(ConfigApi::class.java)

        // Version "0" gets the config set, including the key whose value is "3".
        val json = call(api.postConfigJson("application/json", """{"bssCode":"mvbit","bssVersion":"0"}"""))
        assertEquals("mvbit", json.bssCode)
        assertEquals("3", json.configs["config_watermark_free_times"])

        // the client's version is current: the server sends no configs
        val form = call(api.postConfigMap(mapOf("bssCode" to "mvbit", "bssVersion" to "3")))
        // bssVersion is parsed as a Long, hence 3L.
        assertEquals(3L, form.bssVersion)
        assertTrue(form.configs.isEmpty())
    }

    /** An upload body written again, as on a retry, goes whole to the new sink, its progress counted anew. */
    @Test
    fun aBodyWrittenAgainGoesWholeToTheNewSink() {
        val progress = mutableListOf<Long>()
        // "file bytes" is 10 bytes, so a complete write reports 10.
        val body = ProgressRequestBody("file bytes".toRequestBody(), object : IProgressListener {
            override fun onProgressChange(totalBytes: Long, completedBytes: Long) { progress.add(completedBytes) }
        })
        // The first write goes to a buffer that is thrown away, as a failed attempt would be.
        body.writeTo(Buffer())
        val again = Buffer().also { body.writeTo(it) }
        assertEquals("file bytes", again.readUtf8())
        // One report per write, each reaching 10 and not 20, so the count starts over on each
        // write.
        assertEquals(listOf(10L, 10L), progress)
    }

    private fun call(request: IRequest<ConfigResponse>): ConfigResponse {
        // The callback runs on another thread; the latch lets the test block until it has run.
        val done = CountDownLatch(1)
        // Holds either the parsed response or the error, and is written before countDown so it is
        // visible once await returns.
        var result: Any? = null
        request.enqueue(object : ICallback<ConfigResponse> {
            override fun onResponse(response: IResponse<ConfigResponse>) {
                result = response.getResult()
                done.countDown()
            }

            override fun onError(request: IRequest<ConfigResponse>, error: Throwable?) {
                result = error
                done.countDown()
            }
        })
        // Fails the test if neither callback fired within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // An error or a null result is reported inside the AssertionError message.
        return result as? ConfigResponse ?: throw AssertionError("request failed: $result")
    }
}
