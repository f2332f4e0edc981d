package com.yy.bi.videoeditor.ui.bean

import android.os.Parcel
import android.os.Parcelable

/** One line of a lyric input ("oflrc" JSON): its text and, where known, its time span (ms). */
class OfLrcInfo() : Parcelable {
    var text: String? = null
    var start: Long = 0
    var end: Long = 0

    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        start = parcel.readLong()
        end = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeLong(start)
        parcel.writeLong(end)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OfLrcInfo> {
        override fun createFromParcel(parcel: Parcel) = OfLrcInfo(parcel)
        override fun newArray(size: Int): Array<OfLrcInfo?> = arrayOfNulls(size)
    }
}
