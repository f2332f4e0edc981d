/*
 * Parcelable category record with id, name and icon link. writeToParcel and the Parcel constructor
 * must keep the same field order, id then name then iconUrl, or values land in the wrong fields.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable

class MusicCategory(
    @JvmField
    var id: Int = 0,
    /* 分类名称 */
    @JvmField
    var name: String? = null,
    /* 图标链接 */
    @JvmField
    var iconUrl: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Starts from the primary constructor's defaults, then overwrites each field in write order.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        iconUrl = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<MusicCategory> {
        override fun createFromParcel(parcel: Parcel): MusicCategory {
            return MusicCategory(parcel)
        }

        override fun newArray(size: Int): Array<MusicCategory?> {
            return arrayOfNulls(size)
        }
    }
}
