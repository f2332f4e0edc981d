package com.dralavo.templatemaker.bean

/** The background video of a custom template. */
class TmpBgVideo(var id: Long = 0, var url: String? = null)
