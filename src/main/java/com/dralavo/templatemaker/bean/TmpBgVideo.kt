package com.dralavo.templatemaker.bean

/** The background video of a custom template; duration in ms. */
class TmpBgVideo(var id: Long = 0, var url: String? = null, var title: String? = null, var duration: Int? = null) : IVideoData {
    override fun id() = id
    override fun title() = title
}
