/*
 * Describes one part of a multipart upload: a required file path plus an optional file name,
 * content type and field name. It is Parcelable so that UploadInfo can write its list of parts
 * into a Parcel.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

data class Multipart constructor(
    val mFile: String,
    var mFileName: String? = null,
    var mContentType: String? = null,
    var mName: String? = null
) : Parcelable {

    /**
     * Field order must match writeToParcel, and each of the three optional strings may come back
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mFile)
        parcel.writeString(mFileName)
        parcel.writeString(mContentType)
        parcel.writeString(mName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Multipart> {
        override fun createFromParcel(parcel: Parcel) = Multipart(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Multipart?>(size)
    }

}
