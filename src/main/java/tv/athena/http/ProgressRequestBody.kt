/*
 * Wraps another OkHttp request body so that writing it reports upload progress. contentType and
 * contentLength pass straight through to the wrapped body. writeTo sends the wrapped body's bytes
 * through a forwarding sink that counts each write and calls the listener with the total length
 * and the bytes written so far.
 */
package tv.athena.http

import android.util.Log
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer
import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(private val requestBody: RequestBody, private val progressListener: IProgressListener?) : RequestBody() {
    fun getProgressListener(): IProgressListener?{
        return progressListener
    }

    fun wrapSink(w: Sink): Sink {
        return object : ForwardingSink(w) {
            var bytesWritten: Long = 0
            var totalLength: Long = 0

            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                // Bytes are forwarded before they are counted, so a write that throws is never
                // reported as progress.
                super.write(source, byteCount)
                // The total is fetched on the first write; a length of 0 keeps being fetched again
                // on each write, while -1 (unknown) is stored and passed on.
                if(totalLength == 0L){
                    totalLength = contentLength()
                    Log.d("ProgressRequestBody","ProgressRequestBody contentLength : ${totalLength}")
                }
                bytesWritten +=byteCount
                getProgressListener()?. let {
                    it.onProgressChange(totalLength, bytesWritten)
                }
            }
        }
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun contentLength():Long {
        return requestBody.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Each writeTo wraps the sink it is given, so a body written again (a retry) goes to the
        // new sink and counts its bytes from 0.
        val bufferedSink = wrapSink(sink).buffer()
        requestBody.writeTo(bufferedSink)
        // Flushing pushes bytes still held in the buffer into the counting sink before writeTo
        // returns, so the last progress call is made.
        bufferedSink.flush()
    }

}
