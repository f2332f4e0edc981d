/*
 * Carries the parameters of one purchase request in an immutable data class that can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must list
 * the fields in the same order, because Parcel reads are positional. CREATOR is how the framework
 * reaches that constructor.
 */
package mt.service.billing

import android.os.Parcel
import android.os.Parcelable
import annotation.Exposed
import kotlin.jvm.JvmField

data class BillingIntent(
    val sku: String,
    val from: String,
    val adFrom: String,
    val biid: String,
    val blStrategy: String,
    val dispatchID: String,
    val strategy: String,
    val adID: String,
    val currency: String,
    val amount: String,
    val blChId: String,
    val requestCode: Int,
    val firstSubscriptionStyle: Boolean?,
    val orderData: HashMap<String, String>
) : Parcelable {

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. The !! on each string
     * throws if a null string was read.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readSerializable() as HashMap<String, String>
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sku)
        writeString(from)
        writeString(adFrom)
        writeString(biid)
        writeString(blStrategy)
        writeString(dispatchID)
        writeString(strategy)
        writeString(adID)
        writeString(currency)
        writeString(amount)
        writeString(blChId)
        writeInt(requestCode)
        // writeValue stores a type tag with the value, so a null firstSubscriptionStyle survives
        // the round trip and reads back as null.
        writeValue(firstSubscriptionStyle)
        // orderData goes through Java serialization as a single object and is cast back to HashMap
        // on read.
        writeSerializable(orderData)
    }

    companion object {
        @field:Exposed
        @JvmField
        val CREATOR: Parcelable.Creator<BillingIntent> = object : Parcelable.Creator<BillingIntent> {
            override fun createFromParcel(source: Parcel): BillingIntent = BillingIntent(source)
            override fun newArray(size: Int): Array<BillingIntent?> = arrayOfNulls(size)
        }
    }
}
