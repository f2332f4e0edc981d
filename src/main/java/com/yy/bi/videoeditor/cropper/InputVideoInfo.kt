/*
 * Describes one input media file: path, duration, whether it has audio and video, size, a mutable
 * clip list and its media type. Instances sort by duration alone, and clone() is a shallow copy,
 * so a clone shares the same clipList object with its source.
 */
package com.yy.bi.videoeditor.cropper

data class InputVideoInfo constructor(var path: String,
                                      var duration: Long,
                                      val audioEnabled: Boolean,
                                      val videoEnabled: Boolean,
                                      val width: Int,
                                      val height: Int,
                                      var clipList: MutableList<Long>,
                                      val type: SmartClipVideoTask.InputMediaType) : Cloneable, Comparable<InputVideoInfo> {

    /**
     * Takes duration after the two track flags, unlike the primary constructor, and starts with an
     * empty clip list.
     */
    constructor(path: String, audioEnabled: Boolean, videoEnabled: Boolean, duration: Long, width: Int, height: Int, type: SmartClipVideoTask.InputMediaType)
            : this(path, duration, audioEnabled, videoEnabled, width, height, arrayListOf(), type)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): InputVideoInfo {
        return super.clone() as InputVideoInfo
    }

    /**
     * Ordering is ascending by duration, and two files with equal duration compare as 0 even if
     * their paths differ.
     */
    override fun compareTo(other: InputVideoInfo): Int {
        if (duration > other.duration) {
            return 1
        }
        if (duration == other.duration) {
            return 0
        }
        return -1
    }

    override fun toString(): String {
        return "InputVideoInfo(path='$path', duration=$duration)"
    }
}
