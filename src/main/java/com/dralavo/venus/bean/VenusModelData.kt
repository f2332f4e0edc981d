/*
 * Groups model entries by category, with one list per JSON key such as venus, vn2Hair or vn2Face.
 * Gson maps each key with SerializedName, and it does not enforce Kotlin non-null types, so a key
 * absent from the JSON leaves its list null. equals and hashCode walk all ten lists in declaration
 * order, so the result depends on each list's element order and on VenusModelBean equality.
 */
package com.dralavo.venus.bean

import com.google.gson.annotations.SerializedName

class VenusModelData(
    @SerializedName("venus")
    val venus: List<VenusModelBean>,
    @SerializedName("vn2Hair")
    val vn2Hair: List<VenusModelBean>,
    @SerializedName("vn2Portrait")
    val vn2Portrait: List<VenusModelBean>,
    @SerializedName("vn2Sky")
    val vn2Sky: List<VenusModelBean>,
    @SerializedName("vn2Clothes")
    val vn2Clothes: List<VenusModelBean>,
    @SerializedName("vn2Comic")
    val vn2Comic: List<VenusModelBean>,
    @SerializedName("vn2Cartoon")
    val vn2Cartoon: List<VenusModelBean>,
    @SerializedName("vn2Animal")
    val vn2Animal: List<VenusModelBean>,
    @SerializedName("vn2Head")
    val vn2Head: List<VenusModelBean>,
    @SerializedName("vn2Face")
    val vn2Face: List<VenusModelBean>
) {

    /**
     * Prints the lists in a different order from the constructor and from equals, which matters
     * only for reading logs.
     */
    override fun toString(): String {
        return "VenusModelData(vn2Clothes=$vn2Clothes, vn2Hair=$vn2Hair, vn2Head=$vn2Head, vn2Portrait=$vn2Portrait, vn2Sky=$vn2Sky, vn2Face=$vn2Face, venus=$venus, vn2Animal=$vn2Animal, vn2Comic=$vn2Comic, vn2Cartoon=$vn2Cartoon)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VenusModelData) return false

        // List equality is element-wise and ordered, so the same beans in another order make two
        // instances unequal.
        if (venus != other.venus) return false
        if (vn2Hair != other.vn2Hair) return false
        if (vn2Portrait != other.vn2Portrait) return false
        if (vn2Sky != other.vn2Sky) return false
        if (vn2Clothes != other.vn2Clothes) return false
        if (vn2Comic != other.vn2Comic) return false
        if (vn2Cartoon != other.vn2Cartoon) return false
        if (vn2Animal != other.vn2Animal) return false
        if (vn2Head != other.vn2Head) return false
        if (vn2Face != other.vn2Face) return false

        return true
    }

    /**
     * Applies a 31-multiplier fold. With two lists whose hashes are a and b, the result is 31*a+b,
     * and the ten lists extend the same pattern in declaration order.
     */
    override fun hashCode(): Int {
        var result = venus.hashCode()
        result = 31 * result + vn2Hair.hashCode()
        result = 31 * result + vn2Portrait.hashCode()
        result = 31 * result + vn2Sky.hashCode()
        result = 31 * result + vn2Clothes.hashCode()
        result = 31 * result + vn2Comic.hashCode()
        result = 31 * result + vn2Cartoon.hashCode()
        result = 31 * result + vn2Animal.hashCode()
        result = 31 * result + vn2Head.hashCode()
        result = 31 * result + vn2Face.hashCode()
        return result
    }
}
