/*
 * Functional interface, so a lambda can serve as the token callback.
 */
package push.callback

/**
 * Token 回调监听
 */
fun interface PushTokenListener {
    fun onToken(token: String)
}
