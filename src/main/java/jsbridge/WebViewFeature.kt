package jsbridge

/** The options of a JS-bridge web page, as flag bits (FLAG_*). */
class WebViewFeature(val flags: Int = 0) {
    fun has(flag: Int) = flags and flag != 0

    companion object {
        /** The page may reload by pulling down. */
        const val FLAG_REFRESH = 1
    }
}
