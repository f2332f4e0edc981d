/*
 * Holds the client settings that HttpManager reads, lets callers change them through
 * HttpConfigImpl, and turns annotated API interfaces into dynamic proxies. Each proxied call
 * parses its method's annotations and arguments into a RequestImpl and sets its response type from
 * the return type. It then hands the request to the first RequestAdapter factory that accepts that
 * return type. New settings reach the OkHttp client only when HttpConfigImpl.apply passes this
 * service to HttpManager.initHttpService.
 */
package tv.athena.http

import android.util.Log
import http.parser.RequestAnnotationParser
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IHttpService.IHttpConfig
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

/**
 * Axis 服务注册名字
 */
@ServiceRegister(serviceInterface = IHttpService::class)
class HttpServiceImpl : IHttpService, AxisLifecycle {
    /**
     * Searched in list order by nextRequestAdapter, so the default factory added in init is asked
     * before the coroutine one.
     */
    private val requestAdapters = Collections.synchronizedList(mutableListOf<RequestAdapter.Factory>())
    /**
     * Default headers passed to the parser for every request; null until addHeader is first
     * called.
     */
    private var headers: MutableMap<String, String>? = null
    var connectTimeout: Long = 10
    /**
     * Read and write timeouts are kept in milliseconds, connectTimeout in seconds, as initClient
     * reads them.
     */
    var readTimeout: Long = 10 * 1000
    var writeTimeout: Long = 10 * 1000
    var debug = false
    /**
     * Used by the cache interceptors only when cacheEnabled is true.
     */
    var cacheMaxAge: Long = 0
    var retryCount: Int = 0
    var logEnabled: Boolean = false
    var dns: IDns? = null
    var cacheEnabled: Boolean = false
    var hostnameVerifier: HostnameVerifier? = null
    /**
     * Run by HttpManager in list order; a request interceptor returning false stops the request.
     */
    val requestInterceptors = Collections.synchronizedList(mutableListOf<IRequestInterceptor>())
    val responseInterceptors = Collections.synchronizedList(mutableListOf<IResponseInterceptor>())

    init {
        requestAdapters.add(DefaultRequestAdapterFactory())
        requestAdapters.add(CoroutineCallAdapterFactory.create())
    }

    override fun init() {
    }

    override fun unInit() {
    }

    /**
     * Each call returns a new config object whose setters write straight to this service's fields.
     */
    override fun getConfig(): IHttpConfig = HttpConfigImpl(this)

    /**
     * 通过方法返回值和注解信息生成RequestAdapter适配器
     * @param R 网络层发送数据的格式
     * @param T 网络层接受数据的格式
     */
    fun <R, T> getRequestAdapter(returnType: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        return nextRequestAdapter(null, returnType, annotations)
    }

    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.validateService(service)
        // 代理Api定义的类调用方法
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any {
                // Object methods such as toString run on the handler object itself instead of
                // building a request.
                if (method.declaringClass == Any::class.java) return method.invoke(this, *(args ?: arrayOf()))
                return handleInvocation(method, args)
            }
        }) as T
    }

    /**
     * 处理请求
     */
    private fun handleInvocation(method: Method, args: Array<Any>?): Any {
        // Method annotations are parsed first for HTTP method, URL and default headers, then each
        // parameter's annotations apply its argument. The cost log covers only this parsing, not
        // the network call.
        val time = System.currentTimeMillis()
        val methodAnnotations = method.annotations
        val methodParameterAnnotationArrays = method.parameterAnnotations
        val methodParameterTypes = method.genericParameterTypes
        val requestBuilderCreator = RequestBuilder2<Any>()
        for (methodAnnotation in methodAnnotations) {
            RequestAnnotationParser.parseHttpMethod(requestBuilderCreator, methodAnnotation, headers, debug)
        }
        //handler every parameter of http requestBuilderCreator method
        for (p in methodParameterAnnotationArrays.indices) {
            args?.let { RequestAnnotationParser.applyParameters(requestBuilderCreator, methodParameterAnnotationArrays[p], methodParameterTypes[p], args[p]) }
        }
        val returnType = method.genericReturnType
        // 构建请求
        val call: RequestImpl<Any> = requestBuilderCreator.build()
        /**
         * 确定网络请求返回数据类型
         */
        val responseType = ClazzTypeUtils.getCallResponseType(returnType)
        call.responseType = responseType
        Log.d("HttpService", "cost = ${System.currentTimeMillis() - time} ")
        // Whatever the chosen adapter's adapt returns becomes the interface method's return value.
        return getRequestAdapter<Any, Any>(returnType, annotations = methodAnnotations).adapt(call)
    }

    /**
     * 找出下一个请求适配器。
     */
    private fun <R, T> nextRequestAdapter(
        skipPast: RequestAdapter.Factory?,
        returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        // indexOf gives -1 for a null or unknown factory, so the search starts at 0. A factory
        // declines by returning null, and if all decline, IllegalArgumentException is thrown.
        val start = requestAdapters.indexOf(skipPast) + 1
        for (index in start until requestAdapters.size) {
            requestAdapters[index].create<R, T>(returnType, annotations, this)?.let {
                return it
            }
        }
        throw IllegalArgumentException("Could not find request adapter ")
    }

    class HttpConfigImpl(private val service: HttpServiceImpl) : IHttpConfig {

        /**
         * Rebuilds HttpManager's client from the current fields; setters called after apply change
         * nothing live until apply runs again.
         */
        override fun apply(): IHttpService {
            HttpManager.initHttpService(service)
            return service
        }

        override fun addHeader(key: String, url: String): HttpConfigImpl {
            // Creates the synchronized map on first use; later calls reuse it and a repeated key
            // overwrites its old value.
            service.headers ?: Collections.synchronizedMap(mutableMapOf<String, String>()).let { headers ->
                service.headers = headers
            }
            service.headers?.set(key, url)
            return this
        }

        override fun setReadTimeout(readTimeout: Long, unit: TimeUnit): HttpConfigImpl {
            // Stored in milliseconds, e.g. 5 SECONDS becomes 5000.
            service.readTimeout =
                    unit.toMillis(readTimeout)
            return this
        }

        override fun setWriteTimeout(
            writeTimeout: Long,
            unit: TimeUnit
        ): HttpConfigImpl {
            service.writeTimeout =
                    unit.toMillis(writeTimeout)
            return this
        }

        override fun setConnectTimeout(
            connectTimeout: Long,
            unit: TimeUnit
        ): IHttpConfig {
            // toSeconds truncates, e.g. 1500 MILLISECONDS stores 1 and 500 MILLISECONDS stores 0.
            service.connectTimeout = unit.toSeconds(connectTimeout)
            return this
        }
    }
}
