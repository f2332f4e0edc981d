package vod.cache

/** A listener of the performer's playback, under the name the feed pages use. */
typealias PlaybackCallback = PlayerListener
