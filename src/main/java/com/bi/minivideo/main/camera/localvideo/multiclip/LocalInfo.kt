/*
 * Describes one picked local photo or video (TYPE_PHOTO or TYPE_VIDEO) with its paths, duration,
 * index and LocalMediaInfo, and carries it between components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order. clipInfo and id sit outside that order
 * and outside equals and hashCode.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.camera.LocalMediaInfo
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class LocalInfo(
        var path: String?,
        val type: Int,
        var durationMs: Long = 0,
        var videoPath: String? = path,
        var index:Int = 0,
        var localMediaInfo: LocalMediaInfo
) : Parcelable {
    /**
     * These are declared in the body, so they are not parcelled: a rebuilt copy has clipInfo null
     * and id 0.
     */
    var clipInfo: MultiClipVideoInfo? = null
    var id: Int = 0

    @Retention(AnnotationRetention.SOURCE)
    annotation class Optional

    companion object {
        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2

        @JvmField
        val CREATOR: Parcelable.Creator<LocalInfo> = object : Parcelable.Creator<LocalInfo> {
            override fun createFromParcel(source: Parcel): LocalInfo {
                return LocalInfo(source)
            }

            override fun newArray(size: Int): Array<LocalInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in the exact order writeToParcel writes. The final cast throws if the serialized value
     * is null or not a LocalMediaInfo.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            source.readLong(),
            source.readString(),
            source.readInt(),
            source.readSerializable() as LocalMediaInfo
    )

    override fun toString(): String {
        return "LocalInfo(path='$path', type=$type, durationMs=$durationMs, id=$id, videoPath='$videoPath')"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(path)
            writeInt(type)
            writeLong(durationMs)
            writeString(videoPath)
            writeInt(index)
            writeSerializable(localMediaInfo)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares only the six constructor fields, so two infos that differ only in id or clipInfo
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalInfo) return false

        if (path != other.path) return false
        if (type != other.type) return false
        if (durationMs != other.durationMs) return false
        if (videoPath != other.videoPath) return false
        if (index != other.index) return false
        if(localMediaInfo != other.localMediaInfo) return false

        return true
    }

    /**
     * Mixes the same six fields as equals, each step multiplying by 31, so equal objects share a
     * hash.
     */
    override fun hashCode(): Int {
        var result = path?.hashCode() ?: 0
        result = 31 * result + type
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + (videoPath?.hashCode() ?: 0)
        result = 31 * result + index
        result = 31 * result + localMediaInfo.hashCode()
        return result
    }
}
