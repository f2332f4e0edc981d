/*
 * Gathers Modification records in a CopyOnWriteArrayList, so a record can be added while another
 * thread reads the list.
 */
package com.ai.material.videoeditor3.ui.collector

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ModificationCollector {
    private val modificationList: CopyOnWriteArrayList<Modification> by lazy { CopyOnWriteArrayList<Modification>() }

    constructor()

    fun addModificationByFile(srcFile: File, dstFile: File) {
        modificationList.add(Modification(srcFile.absolutePath, dstFile.absolutePath))
    }

    fun addModificationByPath(srcPath: String, dstPath: String) {
        modificationList.add(Modification(srcPath, dstPath))
    }

    fun addModification(modification: Modification) {
        modificationList.add(modification)
    }

    fun getModifications():List<Modification> = modificationList

    /**
     * Returns the first record whose srcPath matches, or null. If a path was added twice, the
     * earliest record wins.
     */
    fun findModification(srcPath: String): Modification? {
        return modificationList.find {
            it.srcPath == srcPath
        }
    }
}
