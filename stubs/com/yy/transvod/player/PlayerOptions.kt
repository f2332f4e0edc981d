// Stand-in for the YY transvod player SDK (com.yy.transvod.player.PlayerOptions): the player's options.
package com.yy.transvod.player

class PlayerOptions {
    @JvmField var cacheDirectory: String? = null
    @JvmField var videoCodec: Int = 0
    @JvmField var audioCodec: Int = 0
}
