/*
 * Holds one user-agent suffix for the process; it stays null until first set.
 */
package app.jsbridge

/**
 * 容器注入UA字段
 */
object UserAgentHolder {
    private var userAgentSuffix: String? = null

    fun getUserAgentSuffix(): String? = userAgentSuffix

    fun setUserAgentSuffix(sUserAgentSuffix: String) {
        userAgentSuffix = sUserAgentSuffix
    }
}
