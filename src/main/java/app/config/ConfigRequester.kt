package app.config

import org.json.JSONObject
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.StringUtils

object ConfigRequester {

    fun fetchConfig(request: ConfigRequest):
            IRequest<ConfigResponse> {
        // When extra is not empty, the entries of toMap() and extra parsed as JSON go out
        // together as one JSON body.
        if (!StringUtils.isEmpty(request.extra)) {
            val jsonObject = JSONObject()
            for ((key, value) in request.toMap()) {
                jsonObject.put(key, value)
            }
            // Throws JSONException if extra is not a JSON object text, and nothing here catches it.
            val extraObj = JSONObject(request.extra)
            jsonObject.put("extendInfo", extraObj)
            val ipService = Axis.getService(IHttpService::class.java)!!
            return ipService.create(ConfigApi::class.java)
                .postConfigJson("application/json", jsonObject.toString())
        } else {
            // The !! throws if no IHttpService is registered.
            val ipService = Axis.getService(IHttpService::class.java)!!
            return ipService.create(ConfigApi::class.java).postConfigMap(request.toMap())
        }
    }
}
