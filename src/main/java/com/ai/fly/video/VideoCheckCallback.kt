/*
 * Lambda-friendly single-method interface returning a Boolean for a url, vidId and position.
 */
package com.ai.fly.video

fun interface VideoCheckCallback {
    fun check(url: String, vidId: Int, position: Int) : Boolean
}
