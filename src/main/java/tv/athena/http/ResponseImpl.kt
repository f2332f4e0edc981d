/*
 * Wraps an OkHttp response body and converts it to the requested result type. A String result gets
 * the body text, an InputStream result gets the raw byte stream, and any other type, including
 * every non-Class Type, is parsed from the body text by JsonUtils. Any exception during conversion
 * makes getResult return null.
 */
package tv.athena.http

import java.io.InputStream
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.JsonUtils

/**
 * Default http response implementation
 */
class ResponseImpl<T>( private val responseType: Type ) : IResponse<T> {

    internal var request : IRequest<T>? = null

    internal var headers = mutableMapOf<String, String>()

    private var bodyString: String? = null

    internal var responseBody: ResponseBody? = null

    /**
     * Starts at -1, and getStatusCode also maps a null code to -1.
     */
    internal var statusCode: Int? = -1

    private var bodyRead:Boolean = false

    override fun getHeader(key: String) : String? {
        return headers[key]
    }

    fun readBody() : String? {
        // The text is read at most once, since string() consumes the body; bodyRead blocks a
        // second read even when the first gave null or an empty string.
        if( !bodyRead && (bodyString==null || bodyString!!.isEmpty()) ) {
            bodyString = responseBody?. string()
            bodyRead = true
        }
        return bodyString
    }

    fun getCode():Int?{
        return statusCode
    }

    fun getHeaders() = headers

    fun setStatusCode( code: Int? ) {
        this.statusCode = code
    }

    fun setRequest( req: IRequest<T>? ) {
        request = req
    }

    fun setResponseBody( body: ResponseBody? ) {
        responseBody = body
    }

    override fun getResult(): T? {
        try{
            val isTypeClass = responseType is Class<*>
            if( isTypeClass ) {
                // Since String is final, this branch matches only when responseType is exactly
                // String.
                if( String::class.java.isAssignableFrom(responseType as Class<*>) ) {
                    return  readBody() as T
                }
                if( InputStream::class.java.isAssignableFrom(responseType) ) {
                    return  responseBody?. byteStream() as T
                }
            }

            // A null body makes !! throw; the catch below turns that into a null result.
            return JsonUtils.fromJson( readBody()!!, responseType)
        } catch (e:Exception){
        }
        return null
    }

    override fun getStatusCode() : Int{
        return statusCode ?: -1
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$statusCode, mHeaders=$headers)"
    }
}
