/*
 * Holds one HTTP request's settings as mutable state: URL, method, headers, form params, multipart
 * parts, body, response type, timeout and progress listener. Most setters return this so they can
 * be chained. enqueue hands the whole object to HttpManager, which reads it back through the
 * getters. The header, param and multipart collections start null and are created only on first
 * add. cancel and isCanceled act on the OkHttp Call given through setCall; before one is set, both
 * return false.
 */
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

/**
 * Default http request implementation
 */
class RequestImpl<T> : IUpLoadRequest<T> {

    private var url: String = ""

    internal var method: String = "GET"

    internal var params: MutableMap<String, String>? = null

    internal var headers:MutableMap<String,String>? = null

    internal var multipartBodies:MutableList<IMultipartBody>? = null

    internal var executed:Boolean = false

    internal var multiPartType: String? = null

    /**
     * Reading this through getResponseType before setResponseType has been called throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var responseType: Type

    internal var body: Any? = null

    internal var timeout: Long = 0

    internal var call: Call? = null

    internal var progressListener: IProgressListener? = null


    fun setExecuted(exec:Boolean){
        executed = exec
    }

    fun setBody(body : Any?) {
        this.body = body
    }

    fun setCall(call: Call? ){
        this.call = call
    }

    fun setResponseType( type: Type){
        this.responseType = type
    }

    fun setTimeout( timeout : Long ){
        this.timeout = timeout
    }

    fun setMethod(method:String): RequestImpl<T> {
        this.method = method
        return this
    }

    fun setMultiPartType(multiPartType:String): RequestImpl<T>{
        this.multiPartType = multiPartType
        return this
    }


    /**
     * A null map is ignored. putAll replaces any header already stored under the same name, so the
     * later value wins.
     */
    override fun addHeaders(map: Map<String, String>?): RequestImpl<T> {
        map?. let {
            ensureHeaders()
            headers?.putAll(map)
        }
        return this
    }

    /**
     * A null value adds nothing and leaves any earlier value for that name in place.
     */
    fun addHeader(name:String,s: String?): RequestImpl<T> {
        s?. let {
            ensureHeaders()
            headers?. put( name, s )
        }
        return this
    }

    /**
     * Returns whether the call reports itself canceled after the cancel request, or false when no
     * call has been set.
     */
    override fun cancel(): Boolean{
        call?. cancel()
        return call?. isCanceled() ?: false
    }

    override fun setProgressListener(callback: IProgressListener): RequestImpl<T>{
        this.progressListener = callback
        return this
    }

    fun setUrl( url: String ) : RequestImpl<T>{
        this.url = url
        return this
    }

    /**
     * Same rules as the header methods: a null map or value is skipped, and a repeated name
     * overwrites the earlier value.
     */
    fun addParams( map: Map<String, String>?): RequestImpl<T>{
        map?. let {
            ensureParams()
            params?. putAll( map )
        }
        return this
    }

    fun addParam( name:String, s: String?) :RequestImpl<T>{
        s?. let {
            ensureParams()
            params?. put( name, it )
        }
        return this
    }

    override fun getUrl(): String {
        return url
    }

    /**
     * Parts are kept in insertion order, and duplicates are not removed.
     */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        if (multipartBodies == null) {
            multipartBodies = mutableListOf()
        }
        multipartBodies?. add( args )
        return this
    }

    fun addMultipartBodies(args: List<IMultipartBody>): RequestImpl<T> {
        if (multipartBodies == null) {
            multipartBodies = mutableListOf()
        }
        multipartBodies?. addAll( args )
        return this
    }

    override fun isCanceled(): Boolean {
        return call?. isCanceled() ?: false
    }

    override fun enqueue(callback: ICallback<T>){
        HttpManager.enqueue(this, callback)
    }

    fun ensureHeaders() {
        if( headers == null ){
            headers = mutableMapOf()
        }
    }

    fun ensureParams() {
        if(params == null) {
            params = mutableMapOf()
        }
    }

    fun getHeader( name:String ) : String? {
        return headers?.get(name)
    }

    fun getBody(): Any? {
        return body
    }

    fun getCall(): Call? {
        return call
    }

    fun getTimeout(): Long {
        return timeout
    }

    /**
     * Returns the stored map itself, so later addHeader calls show through it, and it is null if
     * no header was ever added.
     */
    fun getHeaders() : Map<String, String>? {
        return headers
    }

    fun getMethod(): String{
        return method
    }

    fun getMultiPartType(): String?{
        return multiPartType
    }

    fun getMultipartBodies(): List<IMultipartBody>? {
        return multipartBodies
    }

    fun getParams() : Map<String, String>? {
        return params
    }

    /**
     * Body, response type, timeout and listener are left out of this text.
     */
    override fun toString(): String {
        return "RequestImpl(mUrl='$url', mMethod='$method', mHeaders=$headers, mParams=$params, mIsExecuted=$executed, " +
                " mMultiPartType=$multiPartType)"
    }


    fun getProgressListener(): IProgressListener?{
        return progressListener
    }

    fun getResponseType(): Type{
        return responseType
    }

    fun getRequestUrl(): String{
        return url
    }

}
