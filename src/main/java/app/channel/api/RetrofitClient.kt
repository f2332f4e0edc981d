/*
 * Builds, on first access, the single Retrofit instance that ChannelApiImpl uses. It sets
 * 15-second connect, read and write timeouts, a host interceptor, Gson body parsing and
 * main-thread callbacks.
 */
package app.channel.api

import android.os.Handler
import android.os.Looper
import app.channel2.ChannelManager
import com.obdelia.luluchatchannel.service.ChannelOption
import com.yy.mobile.http.HostInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal object RetrofitClient {

    private val retrofit2: Retrofit

    init {
        val builder = Retrofit.Builder()
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(HostInterceptor())
            .build()
        // The option is read only once here, so turning debug on later does not change the base
        // URL. A null option selects the non-test host.
        val option: ChannelOption? = ChannelManager.getChannelOption()
        val baseUrl = if (option?.isDebug == true) {
            "https://test.channel.example/"
        } else {
            "https://channel.example/"
        }
        builder.baseUrl(baseUrl)
        builder.client(client)
        // Callbacks on the main thread, where the view models set their live data (Retrofit does so by itself only on Dalvik).
        val main = Handler(Looper.getMainLooper())
        builder.callbackExecutor { main.post(it) }
        builder.addConverterFactory(GsonConverterFactory.create())
        retrofit2 = builder.build()
    }

    /**
     * Returns the same instance on every call.
     */
    fun getRetrofit() = retrofit2

}
