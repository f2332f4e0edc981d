/*
 * Cuts a URL at its first '?'. With no '?', or a '?' at index 0, the input is returned unchanged.
 */
package com.bi.basesdk.http

/**
 * Strip Query
 * a.b.com/c/d?q=v => a.b.com/c/d
 */
object UrlStripper {

  fun stripQuery(url: String): String {
    val query = url.indexOf('?')
    var newUrl = url
    if (query > 0) {
      newUrl = url.substring(0, query)
    }
    return newUrl
  }
}
