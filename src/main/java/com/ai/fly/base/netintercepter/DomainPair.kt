/*
 * Pairs an original host with the host to use in its place.
 */
package com.ai.fly.base.netintercepter

data class DomainPair(
    val preDomain:String?,
    val targetDomain: String?,
) {
    override fun toString(): String {
        return "Domain(preDomain=$preDomain, targetDomain=$targetDomain)"
    }
}
