/*
 * Describes one upload request: the target URL, a list of Multipart files, optional form params
 * and headers, and a priority. The priority defaults to TransferPriority's default value. The
 * class is Parcelable, and its parts are read back using Multipart's class loader.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable
import priority.TransferPriority

data class UploadInfo constructor(
    var url: String, // target url
    var multipart: ArrayList<Multipart>,
    var params: HashMap<String, String>? = null, // params: null by default
    var header: HashMap<String, String>? = null,
    var priority: Int = TransferPriority.Companion.defaultPriority()
) : Parcelable {

    /**
     * Reads in the same order as writeToParcel: URL, parts, params, header, then priority;
     * readList appends into the freshly created ArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ArrayList<Multipart>().apply { parcel.readList(this, Multipart::class.java.classLoader) },
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeList(multipart)
        // Params and header may be null, and on reading, the safe cast turns any value that is not
        // a HashMap into null.
        parcel.writeMap(params)
        parcel.writeMap(header)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel) = UploadInfo(parcel)

        override fun newArray(size: Int) = arrayOfNulls<UploadInfo?>(size)
    }
}
