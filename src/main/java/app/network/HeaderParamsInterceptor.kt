/*
 * Adds device, locale, user and trace headers to each request, plus conditional test and
 * environment headers. The companion fields abTest and serverStrategies are shared by all
 * instances and read on every call, so assigning abTest changes the header on all later requests.
 */
package app.network

import com.bi.basesdk.http.CountryProvider
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import com.yy.mobile.util.TelephonyUtils
import com.yy.mobile.util.pref.CommonPref
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import app.log2.info
import app.user.UserInfo
import java.util.HashMap

class HeaderParamsInterceptor : Interceptor {

    companion object {

        // 是否配置ab测试
        @JvmField
        var abTest: String = ""

        var serverStrategies = ""

        /**
         * 保存测试服存入的域名转换字串
         */
        fun saveStrategies(map: Map<String, String?>) {
            val jsonObject = JSONObject()
            for ((key, value) in map) {
                jsonObject.put(key, value)
            }
            serverStrategies = jsonObject.toString()
            info("BaseHeaderParamsInterceptor", "setServerStrategies serverStrategies =$serverStrategies")
        }
    }

    //设置请求和修改请求头
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
        requestBuilder.addHeader("X-machine", DeviceUtils.getSystemModel())
        requestBuilder.addHeader("X-version", CountryProvider.getVersion())
        requestBuilder.addHeader("X-hdid", CountryProvider.getHiidoId())
        requestBuilder.addHeader("X-country", CountryProvider.getSysCountry())
        requestBuilder.addHeader("X-server-country", "US")
        requestBuilder.addHeader("X-language", CountryProvider.getLanguage())

        requestBuilder.addHeader("X-uid", UserInfo.getUid().toString())
        requestBuilder.addHeader("X-traceid", CommonUtils.getCommonTraceId())
        requestBuilder.addHeader("X-ab-test", abTest)
        requestBuilder.addHeader("X-sim-country", TelephonyUtils.getSimCountry(RuntimeContext.getContext()))

        // X-testonly is sent only when the header_testonly preference is true; otherwise the
        // header is absent rather than "false".
        if (CommonPref.instance().getBoolean("header_testonly", false)) {
            requestBuilder.addHeader("X-testonly", "true")
        }

        if (CommonUtils.isEnvProductPre()) {
            requestBuilder.addHeader("X-env", CommonUtils.getServerEnv())
        }

        val config = BasicConfig.getInstance()
        // The strategy header is added only in debuggable builds with the foreign_resource
        // preference set. Each such request rebuilds serverStrategies to
        // {"localResourceBack":"1"}, replacing whatever saveStrategies stored before.
        if (config.isDebuggable) {
            // 保存测试服存入的域名转换字串
            val isForeignResource = CommonPref.instance().getBoolean("foreign_resource", false)
            if (isForeignResource) {
                val resourceConfig = HashMap<String, String?>()
                resourceConfig["localResourceBack"] = "1"
                saveStrategies(resourceConfig)
                requestBuilder.addHeader("X-Server-Strategies", serverStrategies)
            }
        }

        return chain.proceed(requestBuilder.build())
    }
}
