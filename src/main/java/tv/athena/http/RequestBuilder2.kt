/*
 * Builds a RequestImpl. Method, body, headers, params and multipart parts go straight to one
 * RequestImpl created with the builder, while the URL and query pairs stay here until build()
 * joins them and stores the result on that same instance. Query names and values are appended as
 * given, with no escaping.
 */
package tv.athena.http

import android.util.Log
import tv.athena.http.api.IMultipartBody

/**
 * Build for RequestImpl
 */
class RequestBuilder2<T>() {
    /**
     * When non-null, this replaces url in buildUrl rather than being combined with it.
     */
    internal var baseUrl: String? = null
    private var url:String = ""

    private var request: RequestImpl<T> = RequestImpl()

    /**
     * Both builders are fields that buildUrl appends to in place.
     */
    private val urlBuilder = StringBuilder()
    private val queryBuilder = StringBuilder()

    fun setMethod(method:String) :RequestBuilder2<T>{
        request.setMethod(method)
        return this
    }

    fun setUrl(url: String): RequestBuilder2<T> {
        Log.e("HttpService:", "builder   --url:" + url)
        this.url = url
        return this
    }

    fun setMultiPartType(multiPartType:String) : RequestBuilder2<T>{
        request.setMultiPartType(multiPartType)
        return this
    }

    fun setBody(body : Any): RequestBuilder2<T> {
        request.setBody(body)
        return this
    }

    /**
     * Each pair is stored as "name=value&" and the trailing "&" is cut off in buildUrl.
     */
    fun addQuery(name: String, value: String): RequestBuilder2<T> {
        queryBuilder.append(name).append("=").append(value).append("&")
        return this
    }

    fun addQueries(params: Map<String, String>): RequestBuilder2<T> {
        params.entries.forEach {
            queryBuilder.append(it.key).append("=").append(it.value).append("&")
        }
        return this
    }

    fun addHeader( name:String, value:String ) :RequestBuilder2<T>{
        request.addHeader( name, value)
        return this
    }

    fun addHeaders( headers:Map<String, String> ) :RequestBuilder2<T>{
        request.addHeaders( headers)
        return this
    }

    fun addMultipartBody( args: IMultipartBody ) :RequestBuilder2<T>{
        request.addMultipartBody(args)
        return this
    }

    fun addMultipartBodies( args: List<IMultipartBody> ) :RequestBuilder2<T>{
        request.addMultipartBodies(args)
        return this
    }

    fun addParam(name:String,value:String):RequestBuilder2<T>{
        request.addParam(name,value)
        return this
    }

    fun addParams(params:Map<String,String>):RequestBuilder2<T> {
        request.addParams(params)
        return this
    }

    /**
     * This returns Unit, not the builder, so it cannot sit inside a call chain.
     */
    fun setBaseUrl(baseUrl: String?) {
        this.baseUrl = baseUrl
    }

    /**
     * Each call returns the same RequestImpl instance, not a fresh copy.
     */
    fun build(): RequestImpl<T> {
        request.setUrl(buildUrl())
        return request
    }

    fun buildUrl(): String {

        urlBuilder.apply {
            if(baseUrl!=null){
                append(baseUrl)
            }else{
                append(url)
            }
        }

        if (queryBuilder.isNotEmpty()) {
            // A "?" is added only when the base URL holds none.
            if (urlBuilder.contains("?").not()) {
                urlBuilder.append("?")
            }
            urlBuilder.append(queryBuilder.deleteCharAt(queryBuilder.length - 1))
        }
        return urlBuilder.toString()
    }
}
