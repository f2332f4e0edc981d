/*
 * Wraps one page of background items with the total item and page counts, and list stays null when
 * absent.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class BgResult : Serializable {

    @SerializedName("totalCount")
    var totalCount: Int = 0

    @SerializedName("totalPageCount")
    var totalPageCount: Int = 0

    @SerializedName("list")
    var list: ArrayList<BgItem>? = null

}
