/*
 * Both methods accept sticker strings and return without any effect.
 */
package app.stickers

object StickerManager {
    fun setSticker(sticker: String?) {
    }

    fun applyStickers(stickers: String) {
    }
}
