package com.bi.musicstore.music

/** Answer of IMusicService.postMusic: the id the server gave the posted music. */
class PostData(val musicId: Long = 0)
