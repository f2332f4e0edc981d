package com.ai.material.videoeditor3.timeline

/**
 * The timelines of the open template folders, shared by the editor, its player and the pro editor:
 * each use of a key (push or acquire) holds its entry until the matching pop or release.
 */
object TimelineCache {
    private class Entry(var uses: Int = 0, var controller: TimelineController? = null)

    private val entries = HashMap<String, Entry>()

    @Synchronized
    fun push(key: String) {
        entries.getOrPut(key) { Entry() }.uses++
    }

    @Synchronized
    fun pop(key: String) {
        val entry = entries[key] ?: return
        if (--entry.uses <= 0) entries.remove(key)
    }

    /** A use of [key]; its controller once one is cached. */
    @Synchronized
    fun acquire(key: String): TimelineController? {
        push(key)
        return entries[key]?.controller
    }

    fun release(key: String) = pop(key)

    @Synchronized
    fun isCached(key: String): Boolean = entries[key]?.controller != null

    @Synchronized
    fun getCached(key: String): TimelineController? = entries[key]?.controller

    /** Caches [controller] under [key] as one more use. */
    @Synchronized
    fun putCached(key: String, controller: TimelineController) {
        val entry = entries.getOrPut(key) { Entry() }
        entry.controller = controller
        entry.uses++
    }
}
