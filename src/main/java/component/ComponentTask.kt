package component

/** One file of a template's components to download: where from, where to, and how far it got. */
abstract class ComponentTask<T>(val data: T) {
    abstract fun getUrl(): String?
    abstract fun getPath(): String?
    /** The id of the component (the background video's or the effect's). */
    abstract fun getId(): Long
    fun savePath(): String? = getPath()

    @Volatile private var progress = 0f
    @Volatile private var status = 0

    fun getProgress(): Float = progress
    fun setProgress(value: Float) { progress = value }
    fun getStatus(): Int = status
    fun setStatus(value: Int) { status = value }
}
