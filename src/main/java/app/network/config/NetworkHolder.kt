/*
 * Holds the app Context and a RetrofitProvider. init must run before any getter, or the unset
 * lateinit property throws. Retrofit and headers come from the provider on each call.
 */
package app.network.config

import android.content.Context
import retrofit2.Retrofit

object NetworkHolder {

	private lateinit var context: Context
	private lateinit var provider: RetrofitProvider


	/**
	 * Initialize the Network object
	 */
	fun init(context: Context, callback: RetrofitProvider) {
		this.context = context
		this.provider = callback
	}

	fun getContext(): Context = context

	fun getRetrofit(): Retrofit = provider.getRetrofit2()

	fun getRequestHeaders(): RequestHeaders = provider.getRequestHeaders()
}
