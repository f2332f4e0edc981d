/*
 * Supplies the Retrofit instance and header values that NetworkHolder hands out.
 */
package app.network.config

import retrofit2.Retrofit

interface RetrofitProvider {
	fun getRetrofit2(): Retrofit
	fun getRequestHeaders(): RequestHeaders
}
