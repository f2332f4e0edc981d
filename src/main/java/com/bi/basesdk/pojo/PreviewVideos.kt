package com.bi.basesdk.pojo

/** A video's transcoded sources by codec (the moment's TransItem list), each null when absent. */
class PreviewVideos(var av1: String? = null, var h265: String? = null, var h264: String? = null)
