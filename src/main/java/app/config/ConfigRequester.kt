package app.config

import org.json.JSONObject
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.config.manager.data.b_2
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.p_2

object ConfigRequester {

    fun fetchConfig(request: b_2):
            IRequest<ConfigResponse> {
        // When b() fails the p_2.a check, the entries of c() and b() parsed as JSON go out
        // together as one JSON body.
        if (!p_2.a(request.b())) {
            val jsonObject = JSONObject()
            for ((key, value) in request.c()) {
                jsonObject.put(key, value)
            }
            // Throws JSONException if b() is not a JSON object text, and nothing here catches it.
            val extraObj = JSONObject(request.b())
            jsonObject.put("extendInfo", extraObj)
            val ipService = Axis.getService(IHttpService::class.java)!!
            return ipService.create(ConfigApi::class.java)
                .postConfigJson("application/json", jsonObject.toString())
        } else {
            // The !! throws if no IHttpService is registered.
            val ipService = Axis.getService(IHttpService::class.java)!!
            return ipService.create(ConfigApi::class.java).postConfigMap(request.c())
        }
    }
}
