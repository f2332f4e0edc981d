/*
 * Resolves hosts through the injected IDns, falling back to system DNS only when it returns null.
 */
package app.http

import okhttp3.Dns
import tv.athena.http.api.IDns
import java.net.InetAddress

class ProxyDnsResolver(private val proxyDns: IDns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return proxyDns.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
    }
}
