package app.channel.api

import app.channel2.ChannelManager
import com.obdelia.luluchatchannel.service.ChannelOption
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Built once, when the object is first used. A later change to the debug flag has no effect on
 * requests.
 */
internal object RetrofitClient {

    private val retrofit2: Retrofit

    init {
        val builder = Retrofit.Builder()
        val client = OkHttpClient.Builder()
            .f(15, TimeUnit.SECONDS)
            .p(15, TimeUnit.SECONDS)
            .s(15, TimeUnit.SECONDS)
            .build()
        val option: ChannelOption? = ChannelManager.getChannelOption()
        // A null option means the production host.
        val baseUrl = if (option?.isDebug == true) {
            "https://test.channel.example/"
        } else {
            "https://channel.example/"
        }
        builder.baseUrl(baseUrl)
        builder.client(client)
        builder.addConverterFactory(GsonConverterFactory.create())
        retrofit2 = builder.build()
    }

    fun getRetrofit() = retrofit2

}
