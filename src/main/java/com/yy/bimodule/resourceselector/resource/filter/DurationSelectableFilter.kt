package com.yy.bimodule.resourceselector.resource.filter

import java.io.File

/** Lets through media at least (mode 2) or at most (any other mode) the given duration (ms) long. */
class DurationSelectableFilter(private val mode: Int, private val durationMs: Long) : SelectableFilter {
    constructor(mode: Int, durationMs: Int) : this(mode, durationMs.toLong())

    override fun isSelectable(file: File, durationMs: Long): Boolean =
            if (mode == 2) durationMs >= this.durationMs else durationMs <= this.durationMs
}
