/*
 * Carries a template post's config, background video id and local paths between components as a
 * Parcelable.
 */
package com.dralavo.templatemaker.post.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import app.markers.TypeMarker

@TypeMarker
data class CustomTmpPostParam(
    var config: String? = "",
    var bgVideoId: Long = 0L,
    var minVersion: String? = null,
    var bgVideoLocalPath: String? = null,
    var effectResultVideoPath: String? = null
) : Parcelable {
    /**
     * Fields are written in a fixed order: config, id, minVersion, then the two paths.
     * createFromParcel must read them back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(config)
        parcel.writeLong(bgVideoId)
        parcel.writeString(minVersion)
        parcel.writeString(bgVideoLocalPath)
        parcel.writeString(effectResultVideoPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<CustomTmpPostParam> = ParamCreator()
    }

    class ParamCreator : Creator<CustomTmpPostParam> {
        override fun createFromParcel(parcel: Parcel): CustomTmpPostParam {
            // Reads go into constructor positions in write order. A null config written here comes
            // back null, because the "" default applies only when the argument is omitted.
            return CustomTmpPostParam(
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CustomTmpPostParam?> {
            return arrayOfNulls(size)
        }
    }
}
