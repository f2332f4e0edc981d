package com.yy.bimodule.resourceselector.resource.filter

import java.io.File

/**
 * Lets through files of the given extensions (mode 1) or all but those (any other mode).
 */
class FileTypeSelectableFilter(private val mode: Int, vararg extensions: String) : SelectableFilter {
    private val extensions = extensions.map { it.lowercase() }

    override fun isSelectable(file: File, durationMs: Long): Boolean =
            (file.extension.lowercase() in extensions) == (mode == 1)
}
