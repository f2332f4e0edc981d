package com.dralavo.davinci.editor.segment

/** The segmentation's level: the head segmentation's level and the mask refinement's. */
object SegmentConfig {
    var level = 1
}
