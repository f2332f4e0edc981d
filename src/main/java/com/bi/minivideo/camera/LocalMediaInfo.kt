package com.bi.minivideo.camera

import java.io.Serializable

/** A picked local file's media details, which LocalInfo carries (parcelled as a Serializable). */
class LocalMediaInfo : Serializable
