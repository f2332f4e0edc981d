package uploadapi

import body.FilePart
import http.BodyFlag
import http.MultipartMixed
import http.PostRequest
import http.RequiredFlag
import tv.athena.http.api.IUpLoadRequest

/** A multipart upload as a call of the HTTP service. */
interface UploadApi {
    @PostRequest
    fun upload(
        @RequiredFlag url: String,
        @MultipartMixed(multipartType = "multipart/form-data") parts: List<FilePart>,
        @BodyFlag params: Map<String, String>
    ): IUpLoadRequest<String>
}
