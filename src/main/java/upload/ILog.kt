package upload

/** Where the uploaders' log lines go. */
interface ILog {
    fun info(tag: String, msg: String)
    fun debug(tag: String, msg: String)
}
