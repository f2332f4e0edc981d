package com.dralavo.vod.manager

/** A video the player manager may prefetch: its URL, the URL's kind (1 plain, 2 QUIC) and duration. */
interface PlayerItem {
    val url: String?
    val resourceType: Int
    val duration: Long
}
