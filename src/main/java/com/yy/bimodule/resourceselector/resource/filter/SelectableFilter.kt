package com.yy.bimodule.resourceselector.resource.filter

import java.io.File

/** Decides whether a file may be picked. */
interface SelectableFilter {
    fun isSelectable(file: File, durationMs: Long): Boolean
}
