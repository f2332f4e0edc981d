package com.ai.material.pro.session

import com.ai.material.pro.bean.ProSessionConfig
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The open pro edit sessions, by id (from 1). */
object ProEditSessionManager {
    private val sessions = ConcurrentHashMap<Int, ProEditSession>()
    private val nextId = AtomicInteger(1)

    /** Opens a session on a template's unpacked folder: its id, or -1 when the folder or its timeline0.sky is missing. */
    @JvmStatic
    fun openSession(config: ProSessionConfig): Int {
        if (!File(config.inputResourcePath, "timeline0.sky").isFile) return -1
        val id = nextId.getAndIncrement()
        sessions[id] = ProEditSession(id, config)
        return id
    }

    @JvmStatic
    fun getSession(id: Int): ProEditSession? = sessions[id]

    @JvmStatic
    fun closeSession(id: Int) {
        sessions.remove(id)
    }
}
