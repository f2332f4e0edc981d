/*
 * Per-request header values, where every field defaults to zero or empty.
 */
package app.network.config

data class RequestHeaders(
	val versionCode: Int = 0,
	val userId: Long = 0L,
	val userAgent: String = "",
	val deviceId: String = "",
	val country: String = "",
)
