package com.ai.fly.biz.material.edit.localvideoedit.event

import tv.athena.core.sly.SlyMessage

/**
 * Message carrying whether the preview page is the active view.
 */
data class PreviewFragmentChanged(
    /** whether the active view is the preview page */
    val isPreviewPage: Boolean,
) : SlyMessage
