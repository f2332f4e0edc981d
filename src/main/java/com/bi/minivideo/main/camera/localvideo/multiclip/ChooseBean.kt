/*
 * Holds how many images and how many videos may be picked, each 10 by default. The Parcelable
 * methods write and read nothing, so a copy rebuilt from a parcel always holds 10 and 10, whatever
 * was set before.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable

class ChooseBean() : Parcelable {
    //可以添加图片的数量
    var image = 10
    //可以添加视频的数量
    var video = 10

    constructor(parcel: Parcel) : this() {
    }

    /**
     * Nothing is written here, and the Parcel constructor reads nothing, so the two stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChooseBean> = object : Parcelable.Creator<ChooseBean> {
            override fun createFromParcel(parcel: Parcel): ChooseBean {
                return ChooseBean(parcel)
            }

            override fun newArray(size: Int): Array<ChooseBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
