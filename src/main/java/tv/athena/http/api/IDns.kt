/*
 * Declares a hostname resolver that returns addresses or throws UnknownHostException.
 */
package tv.athena.http.api

import java.net.InetAddress
import java.net.UnknownHostException

interface IDns {
    @Throws(UnknownHostException::class)
    fun lookup(hostname: String?): List<InetAddress>?
}
