/*
 * Turns HTTP service annotations into calls on a RequestBuilder2. parseHttpMethod sets the verb
 * and the full URL from a method annotation. applyParameter and applyParameters map each parameter
 * annotation and its argument onto headers, params, queries, multipart bodies or a raw body. Map
 * and List parameters are first checked by reflection on their generic Type, and a bad type raises
 * IllegalArgumentException. The only shared state is the two mutable URL prefixes read by
 * resolveUrl.
 */
package http.parser

import android.util.Log
import http.BodyFlag
import http.DeleteRequest
import http.FieldFlag
import http.FieldParam
import http.GetRequest
import http.HeaderParam
import http.KeyParam
import http.MultipartFormData
import http.MultipartMixed
import http.OptionalFlag
import http.PartFlag
import http.PathParam
import http.PostRequest
import http.PutRequest
import http.QueryParam
import http.RawParam
import http.RequiredFlag
import http.UrlFlag
import tv.athena.http.RequestBuilder2
import tv.athena.http.api.IMultipartBody
import tv.athena.util.ClazzTypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * @Description:
 * httpService 注解解析类
 */
internal object RequestAnnotationParser {

    /**
     * This is a mutable JVM field, and resolveUrl uses its value as a regex pattern, so changing
     * it changes which prefix gets upgraded.
     */
    @JvmField
    var httpPrefix = "http:"
    @JvmField
    var httpsPrefix = "https:"

    fun resolveUrl(url: String, forceHttps: Boolean): String {
        if (url.startsWith(httpsPrefix)) {
            return url
        }
        return if (forceHttps) {
            httpPrefix.toRegex().replaceFirst(url, httpsPrefix)
        } else url
    }

    fun argumentException(message: String, vararg args: Any?): RuntimeException {
        return formatArgumentException(null , message, *args)
    }

    /**
     * Message and args pass through String.format, so any % in the message is read as a format
     * specifier.
     */
    fun formatArgumentException(cause: Throwable? , message: String, vararg args: Any?): RuntimeException {
        return IllegalArgumentException(String.format(message, *args), cause)
    }

    fun parameterException(message: String, vararg args: Any?): RuntimeException {
        return argumentException(message + " (parameter #" + ")", *args)
    }

    fun <T> parseHttpMethod(request: RequestBuilder2<T>, annotation: Annotation, baseUrlMap: MutableMap<String, String>?, forceHttps: Boolean) {
        var baseUrlName: String
        var url: String
        var method = "GET"
        when (annotation) {
            is GetRequest -> {
                baseUrlName = annotation.baseUrlMapping
                url = annotation.url
            }
            is PostRequest -> {
                baseUrlName = annotation.baseUrlMapping
                url = annotation.url
                method = "POST"
            }
            is PutRequest -> {
                baseUrlName = annotation.baseUrlMapping
                url = annotation.url
                method = "PUT"
            }
            is DeleteRequest -> {
                baseUrlName = annotation.baseUrlMapping
                url = annotation.url
                method = "DELETE"
            }
            else -> {
                url = ""
                baseUrlName= ""
            }
        }
        var baseUrl = ""
        if(baseUrlMap != null){
            baseUrl = baseUrlMap.get(baseUrlName) ?: ""
        }
        baseUrl = resolveUrl(baseUrl, forceHttps)
        request.setMethod(method).setUrl(baseUrl + url)
    }


    /**
     * Scalar annotations add argument.toString(), so a null argument is sent as the text "null".
     * Unmatched annotations are only logged and do not fail the call.
     */
    fun <T> applyParameter(request: RequestBuilder2<T>, annotation: Annotation, parameterType: Type, argument: Any?) {
        val rawType = ClazzTypeUtils.getRawType(parameterType)
        when (annotation) {
            is RequiredFlag -> {
                if (rawType == String::class.java) {
                    request.baseUrl = argument.toString()
                } else {
                    throw parameterException("@Url  must be of type String: $rawType")
                }
            }
            is HeaderParam -> {
                if (rawType == String::class.java) {
                    val key = annotation.key
                    request.addHeader(key, argument as String)
                } else {
                    throw parameterException("@Header  must be of type String: $rawType")
                }
            }
            is PathParam -> request.addParam(annotation.key, argument.toString())
            is QueryParam -> request.addQuery(annotation.key, argument.toString())
            is KeyParam -> request.addQuery(annotation.key, argument.toString())
            is FieldParam -> request.addParam(annotation.key, argument.toString())
            is UrlFlag -> {
                // Each Map flag first requires a Map<String, String> type, then adds all entries
                // in bulk as headers, params or queries depending on the flag.
                validateMapType(rawType, parameterType)
                request.addHeaders(argument as Map<String, String>)
            }
            is BodyFlag -> {
                validateMapType(rawType, parameterType)
                request.addParams(argument as Map<String, String>)
            }
            is PartFlag -> {
                validateMapType(rawType, parameterType)
                request.addQueries(argument as Map<String, String>)
            }
            is FieldFlag -> {
                validateMapType(rawType, parameterType)
                request.addParams(argument as Map<String, String>)
            }
            is OptionalFlag -> {
                validateMapType(rawType, parameterType)
                request.addQueries(argument as Map<String, String>)
            }
            is MultipartFormData -> {
                val multipartFormData = annotation
                // The multipart type is set before the argument check, so it stays on the request
                // even when the exception below is thrown.
                request.setMultiPartType(multipartFormData.multipartType)
                if (argument is IMultipartBody) {
                    request.addMultipartBody(argument)
                } else {
                    throw parameterException("@Part  must be of type MultipartBody: $rawType")
                }
            }
            is MultipartMixed -> {
                val multipartList = annotation
                request.setMultiPartType(multipartList.multipartType)
                // The checks run in three steps: the raw type must be a List, it must carry
                // generics, and its first type argument must be assignable to IMultipartBody.
                if (!List::class.java.isAssignableFrom(rawType)) {
                    throw parameterException("List parameter type must be List")
                }
                val iterableType = ClazzTypeUtils.getSupertype(parameterType, rawType!!, List::class.java)
                if (iterableType !is ParameterizedType) {
                    throw parameterException("List must include generic types (e.g., List<IMultipartBody>)")
                }
                val listType = ClazzTypeUtils.getTypeArgument(0, iterableType)
                if(!IMultipartBody::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(listType))){
                    throw parameterException("PartList   must be of type IMultipageBody -> Type $listType")
                }
                val list = argument as List<IMultipartBody>
                request.addMultipartBodies(list)
            }
            is RawParam -> {
                // A null raw body is skipped, which leaves any body already set unchanged.
                if (argument != null) {
                    request.setBody(argument)
                }
            }
            else -> {
                Log.e("HttpService:","else ----------------------->annotation:${annotation::class.java.name}")
            }
        }
    }

    /**
     * Every annotation of one parameter is applied in array order with the same argument, so a
     * parameter with two annotations affects the request twice.
     */
    fun <T> applyParameters(request: RequestBuilder2<T>, annotations: Array<Annotation>, type: Type, argument: Any?) {
        for (annotation in annotations) {
            applyParameter(request, annotation, type, argument)
        }
    }

    /**
     * This throws unless both type arguments of the resolved Map supertype are exactly String. A
     * wildcard or type variable in either position fails.
     */
    fun validateMapType(rawType: Class<*>?, parameterType: Type) {
        if (!Map::class.java.isAssignableFrom(rawType)) {
            throw parameterException("Map parameter type must be Map")
        }
        val iterableType = ClazzTypeUtils.getSupertype(parameterType, rawType!!, Map::class.java)
        if (iterableType !is ParameterizedType) {
            throw parameterException("Map must include generic types (e.g., Map<String, String>)")
        }
        val keyType = ClazzTypeUtils.getTypeArgument(0, iterableType)
        val valueType = ClazzTypeUtils.getTypeArgument(1, iterableType)
        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterException("Map keys or values must be of type String -> keyType:" + keyType + " ,valueType " + valueType)
        }
    }

}
