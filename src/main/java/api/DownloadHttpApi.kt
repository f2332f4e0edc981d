package api

import http.GetRequest
import http.HeaderParam
import http.RequiredFlag
import java.io.InputStream
import tv.athena.http.api.IRequest

/** Downloads as calls of the HTTP service: the whole file, or from a byte offset on. */
interface DownloadHttpApi {
    @GetRequest
    fun getDownloadRequest(@RequiredFlag url: String): IRequest<InputStream>

    @GetRequest
    fun getRangeRequest(@RequiredFlag url: String, @HeaderParam(key = "Range") range: String): IRequest<InputStream>
}
