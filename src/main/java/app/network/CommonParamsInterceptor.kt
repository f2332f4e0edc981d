/*
 * Attaches a fixed set of client parameters as headers on every request. buildCommonParams gathers
 * app, device, locale, network and trace values into an insertion-ordered map on each call, and
 * intercept adds every entry before proceeding. Time zone id and alias are computed once per
 * instance and cached, so later changes to the default time zone are not seen.
 */
package app.network

import com.bi.basesdk.http.CountryProvider
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import com.yy.mobile.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.TimeZone

class CommonParamsInterceptor : Interceptor {

    companion object {
    }

    /**
     * Lazily filled caches, where null means not yet computed.
     */
    private var timeZoneAlias: String? = null
    private var timeZoneId: String? = null

    /**
     * Accepts only characters from 0x20 to 126 plus tab. Null, other control characters and
     * anything non-ASCII, such as "é", fail.
     */
    private fun isValidHeaderValue(headerValue: String?): Boolean {
        if (headerValue == null) return false
        val len = headerValue.length
        for (i in 0 until len) {
            val ch = headerValue[i]
            if (ch.code <= 0x1f && ch != '\t') {
                return false
            }
            if (ch.code >= 127) {
                return false
            }
        }
        return true
    }

    /**
     * 构建公参
     */
    private fun buildCommonParams(): Map<String, String> {
        var versionName = CountryProvider.getVersion()
        // A null or non-ASCII version is replaced by "0.0.0", which is why the !! below cannot
        // fail.
        if (!isValidHeaderValue(versionName)) {
            versionName = "0.0.0"
        }
        val commonParams: MutableMap<String, String> = LinkedHashMap()
        commonParams["compAppid"] = "YOUR_COMP_APP_ID"
        commonParams["stype"] = "1"
        commonParams["version"] = versionName!!
        commonParams["hdid"] = CountryProvider.getHiidoId()
        commonParams["machine"] = DeviceUtils.getSystemModel()
        commonParams["osVersion"] = DeviceUtils.getSystemVersion()
        commonParams["country"] = CountryProvider.getCountry()
        commonParams["X-country"] = CountryProvider.getSysCountry()
        commonParams["language"] = DeviceUtils.getSystemLanguage()
        commonParams["netType"] = NetworkUtils.getNetworkType(BasicConfig.getInstance().appContext).toString()
        commonParams["traceid"] = CommonUtils.getCommonTraceId()
        commonParams["X-Server-Env"] = CommonUtils.getServerEnv()
        commonParams["timeZone"] = getTimeZoneId()
        commonParams["timeZoneAlias"] = getTimeZoneAlias()
        return commonParams
    }

    private fun getTimeZoneAlias(): String {
        if (timeZoneAlias == null) {
            timeZoneAlias =
                TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
            // Keeps the text before the first colon when one exists past position 0, so a short
            // daylight name of "GMT+05:30" becomes "GMT+05" before encoding.
            val index: Int = timeZoneAlias!!.indexOf(":")
            if (index > 0) {
                timeZoneAlias = timeZoneAlias!!.substring(0, index)
            }
            timeZoneAlias = encodeValue(timeZoneAlias)
        }
        return timeZoneAlias.toString()
    }

    private fun getTimeZoneId(): String {
        if (timeZoneId == null) {
            timeZoneId = encodeValue(TimeZone.getDefault().id)
        }
        return timeZoneId as String
    }

    /**
     * Returns "null" for null input and header-safe input unchanged. Anything else gets its UTF-8
     * URL-encoded form, so "é" becomes "%C3%A9".
     */
    private fun encodeValue(header: String?): String {
        if (header == null) {
            return "null"
        }
        if (isValidHeaderValue(header)) {
            return header
        }
        var headerValue: String
        headerValue = try {
            URLEncoder.encode(header, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }
        return headerValue
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()

        //添加新的参数
        val builder = oldRequest.newBuilder()
            .method(oldRequest.method, oldRequest.body)

        val mapCommon = buildCommonParams()
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays alongside the new one.
        for ((key1, value) in mapCommon) {
            builder.addHeader(key1, value)
        }
        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }
}
