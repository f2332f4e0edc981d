/*
 * Describes one download request: the source URL, target path, file name, a resume flag and a
 * transfer priority. The priority defaults to TransferPriority's default value when none is given.
 * The class is Parcelable, so a request can be written to and rebuilt from a Parcel.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable
import priority.TransferPriority

data class DownloadInfo constructor(
    /**
     * source url need to download
     */
    var url: String,
    /**
     * file path stored after download
     */
    var filePath: String,
    // file name stored after download
    var fileName: String,

    var isContinuing: Boolean? = false,
    var priority: Int = TransferPriority.Companion.defaultPriority()
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        // writeValue is used because isContinuing is nullable, and on reading, any value that is
        // not a Boolean becomes null.
        parcel.writeValue(isContinuing)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel) = DownloadInfo(parcel)

        override fun newArray(size: Int) = arrayOfNulls<DownloadInfo?>(size)
    }
}
