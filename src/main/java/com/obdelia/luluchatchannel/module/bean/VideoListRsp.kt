package com.obdelia.luluchatchannel.module.bean

/** A page of channel videos; nextid is the next page, below 0 at the end. */
class VideoListRsp(val list: List<VideoBean>? = null, val nextid: Int = 0)
