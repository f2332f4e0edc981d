/*
 * Both methods POST to /configs/mob on the host mapped by AppConfig_EnvHost_Key. One sends a raw
 * string body with a caller-given Content-Type, and the other sends a string map; each returns an
 * IRequest of ConfigResponse.
 */
package app.config

import http.BodyFlag
import http.HeaderParam
import http.PostRequest
import http.RawParam
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest

interface ConfigApi {
    @PostRequest(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
    fun postConfigJson(@HeaderParam(key = "Content-Type") type: String, @RawParam rawParam: String): IRequest<ConfigResponse>

    @PostRequest(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
    fun postConfigMap(@BodyFlag map: Map<String, String>): IRequest<ConfigResponse>
}
