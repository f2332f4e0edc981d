package deeplink

/** The deferred deep link of a new install: the server's answer and its data. */
class DeepLinkResult(val code: Int = 0, val msg: String? = null, val data: Data? = null) {
    /** The link's parts, e.g. doMake, type, bi_id. */
    class Data(val list: List<String>? = null) {
        override fun toString(): String = "Data(list=$list)"
    }
}
