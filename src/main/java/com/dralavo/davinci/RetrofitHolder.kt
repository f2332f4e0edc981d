/*
 * Builds one shared Retrofit the first time the object is accessed. It picks the test base URL
 * when the registry's debug option is on, and production when the option is off or missing.
 * Responses are parsed with Gson.
 */
package com.dralavo.davinci

import com.dralavo.davinci.editor.DavinciRegistry
import com.yy.mobile.http.HostInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitHolder {

    val retrofit: Retrofit

    init {
        val builder = Retrofit.Builder()
        val option = DavinciRegistry.getOption()
        if (option?.isDebug == true) {
            builder.baseUrl("https://test.resource.example/")
        } else {
            builder.baseUrl("https://resource.example/")
        }

        builder.client(OkHttpClient.Builder().addInterceptor(HostInterceptor()).build())
        builder.addConverterFactory(GsonConverterFactory.create())

        retrofit = builder.build()
    }
}
