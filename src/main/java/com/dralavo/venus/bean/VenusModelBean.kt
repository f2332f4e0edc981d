/*
 * Describes one model entry that Gson reads from JSON: its file list, md5, version and archive
 * URL, plus type, rank and weight. Equality and hashing cover all seven fields, so entries that
 * differ only in rank or weight are unequal, even though toString leaves those two out.
 */
package com.dralavo.venus.bean

import com.google.gson.annotations.SerializedName

class VenusModelBean(
    @SerializedName("fileList")
    val fileList: List<String>,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("zipUrl")
    val zipUrl: String,
    var type: String,
    var rank: Int = 0,
    var weight: Float = 0f
) {

    override fun toString(): String {
        return "VenusModelBean(fileList=$fileList, md5='$md5', version='$version', zipUrl='$zipUrl', type='$type')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VenusModelBean) return false

        if (fileList != other.fileList) return false
        if (md5 != other.md5) return false
        if (version != other.version) return false
        if (zipUrl != other.zipUrl) return false
        if (type != other.type) return false
        if (rank != other.rank) return false
        // Using compareTo means NaN equals NaN while 0.0 differs from -0.0, which matches
        // weight.hashCode below.
        if (weight.compareTo(other.weight) != 0) return false

        return true
    }

    /**
     * Folds the same fields as equals with multiplier 31. Because version, type, rank and weight
     * are var, changing them while the bean is a hash key loses it.
     */
    override fun hashCode(): Int {
        var result = fileList.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + zipUrl.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + rank
        result = 31 * result + weight.hashCode()
        return result
    }
}
