package com.dralavo.davinci.editor.segment

import android.os.Bundle
import java.util.UUID

/**
 * One photo of the cut-out page: the copied photo, its mask, the exported cut-out, and the mask
 * editor's saved state. EMPTY is the "add a photo" cell.
 */
class SegmentItem {
    var tag: String = UUID.randomUUID().toString()
    var imagePath: String? = null
    var maskPath: String? = null
    var segmentPath: String? = null
    val state: Bundle = Bundle()

    /** The photo the mask is computed from. */
    val srcPath: String? get() = imagePath

    companion object {
        @JvmField
        val EMPTY = SegmentItem().apply { tag = "empty" }
    }
}
