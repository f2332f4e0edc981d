/*
 * Picks a fixed JSON settings string for a device model by testing it against four model arrays in
 * turn. Every string it can return sets use-ffmpeg-mediacodec-dec to 0.
 */
package encodeconfig

object EncodeParamResolver {
    @JvmField
    val bitrateModeModels = arrayOf("X900+", "MI 3W")
    @JvmField
    val gopDurationModels = arrayOf("X900+", "LG-H818")
    @JvmField
    val _16Models = arrayOf("CAM-TL00H", "CAM-TL00", "CHE-TL00", "CHE-TL00H", "CAM-UL00", "ALE-TL00", "ALE-UL00",
            "HUAWEI P7-L09", "HUAWEI P7-L00", "OPPO A57", "Lenovo S898t", "SM-J3300")
    @JvmField
    val softEncodeModels = arrayOf("Pixel 2 XL", "2014501", "GT-I9500", "vivo X5L", "NX529J", "HUAWEI P7-L07",
            "Lenovo A808t", "SM-G531H", "SM-J320M", "LGLS991", "Z963VL", "SM-J200G")

    /**
     * Returns the encoding parameters as JSON for the given device model.
     */
    @JvmStatic
    fun getEncodeParams(model: String): String {
        // Checks run in order and the first hit wins. "X900+" sits in both bitrateModeModels and
        // gopDurationModels, so it gets bitrate-mode=2:gop_duration=0 and never gop_duration=1.
        // Matching is exact, case-sensitive equality, and any unlisted or empty model gets the
        // default.
        return when {
            model in bitrateModeModels -> "{\"hard-encode-param\":\"bitrate-mode=2:gop_duration=0\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
            model in gopDurationModels -> "{\"hard-encode-param\":\"gop_duration=1\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
            model in _16Models -> "{\"hard-encode-param\":\"width=544:pack_16=1\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
            model in softEncodeModels -> "{\"soft-encode\":1,\"ffmpeg-export\":\"0\",\"export_swdecoder\":\"1\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
            else -> "{\"ffmpeg-export\":\"0\",\"export_swdecoder\":\"0\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
        }
    }
}
