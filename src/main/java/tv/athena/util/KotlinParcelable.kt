package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Adds no members beyond Parcelable's own two, re-declared here with their contracts; implementers
 * must still override both.
 */
interface KotlinParcelable : Parcelable {

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled
     * representation. For example, if the object will include a file descriptor in the output
     * of [writeToParcel], the return value of this method must include the [CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    override fun describeContents(): Int

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be either [Parcelable.PARCELABLE_WRITE_RETURN_VALUE] or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int)
}
