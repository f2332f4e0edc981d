/*
 * Holds one video's clip and transcode settings. The source path and length come in through the
 * constructor; the output path, a target size (540×960 by default), clip range, rotation,
 * progress, success flag and a ClipVideoState are set later. Only srcPath and videoLength pass
 * through a parcel, so every other property has its default on the receiving side. Equality and
 * hash depend on id alone.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoState

data class MultiClipVideoInfo(
        val srcPath: String?,
        val videoLength: Long
) : Parcelable {
    //默认转码后的分辨率是540 X 960
    var destPath: String = ""
    var destWidth: Int = 540
    var destHeight: Int = 960
    var clipStart: Long = 0
    var clipEnd: Long = 0
    var rotate: Float = 0f
    var clipProgress: Float = 0f
    var clipSuccess: Boolean = false
    var id: Int = 0
    var isTranscode = false
    var clipVideoInfo: ClipVideoState = ClipVideoState()


    /**
     * Reads srcPath and then videoLength, the same order writeToParcel uses.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readLong()
    ) {
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiClipVideoInfo> = object : Parcelable.Creator<MultiClipVideoInfo> {
            override fun createFromParcel(source: Parcel): MultiClipVideoInfo {
                return MultiClipVideoInfo(source)
            }

            override fun newArray(size: Int): Array<MultiClipVideoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    var scrollX: Int = 0

    /**
     * Only id decides equality. For example, two fresh instances both keep the default id 0 and
     * are equal even with different paths.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MultiClipVideoInfo) {
            return false
        }
        if (this === other) {
            return true
        }
        return id == other.id
    }

    /**
     * Because the hash is id, changing id after adding the object to a hash-based collection
     * leaves it under the old bucket.
     */
    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return "MultiClipVideoInfo(srcPath='$srcPath', videoLength=$videoLength, destPath='$destPath', destWidth=$destWidth, destHeight=$destHeight, clipStart=$clipStart, clipEnd=$clipEnd, rotate=$rotate, clipProgress=$clipProgress, clipSuccess=$clipSuccess, id=$id, isTranscode=$isTranscode, clipVideoInfo=$clipVideoInfo, scrollX=$scrollX)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(srcPath)
            writeLong(videoLength)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

}
