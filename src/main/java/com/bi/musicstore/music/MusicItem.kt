/*
 * Track record that travels as JSON through Gson field names and between components as a
 * Parcelable, while also carrying download, preparation and playback state. Two items are the same
 * track when both name and singer are non-empty and match, otherwise when their ids match. Only
 * fields written in writeToParcel survive parceling.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.Keep
import com.bi.musicstore.music.MusicStoreAPI.DownLoadState
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.MusicStoreAPI.PreparedState
import com.google.gson.annotations.SerializedName

@Keep
class MusicItem : Parcelable {

    @SerializedName("name")
    @JvmField
    var name: String? = ""

    @SerializedName("singer")
    @JvmField
    var singer: String? = ""

    @SerializedName("musicUrl")
    @JvmField
    var musicUrl: String? = ""

    @SerializedName("musicMd5")
    @JvmField
    var musicMd5: String? = ""

    @SerializedName("imgUrl")
    @JvmField
    var imgUrl: String? = ""

    @SerializedName("lyricUrl")
    @JvmField
    var lyricUrl: String? = ""

    @SerializedName("musicPath")
    @JvmField
    var musicPath: String? = ""

    @SerializedName("beatConfigPath")
    @JvmField
    var beatConfigPath: String? = ""

    /**
     * These three state enums are not written to the parcel, so an item rebuilt from a Parcel has
     * NORMAL for each; canAutoPlay reads state.
     */
    @JvmField
    var prepareState: PreparedState = PreparedState.NORMAL
    @JvmField
    var state: DownLoadState = DownLoadState.NORMAL
    @JvmField
    var playState: PlayState = PlayState.NORMAL
    @JvmField
    var needToPublishMusicInfo: Boolean = true

    @SerializedName("id")
    @JvmField
    var id: Long = 0

    @SerializedName("musicSize")
    @JvmField
    var musicSize: Int = 0

    @SerializedName("musicDuration")
    @JvmField
    var musicDuration: Long = 0

    //频谱Url
    @SerializedName(value = "spectrum", alternate = ["beatConfigUrl"])
    @JvmField
    var beatConfigUrl: String? = null

    //频谱Md5
    @SerializedName(value = "spectrumMd5", alternate = ["beatConfigMd5"])
    @JvmField
    var beatConfigMd5: String? = null

    @SerializedName("musicProgress")
    @JvmField
    var musicProgress: Int = 0

    @SerializedName("isLocalMusic")
    @JvmField
    var isLocalMusic: Int = 0

    @SerializedName("source")
    var source: Int = 0

    @SerializedName("authorName")
    @JvmField
    var authorName: String? = null

    @SerializedName("musicClipPath")
    @JvmField
    var musicClipPath: String? = null

    @JvmField
    var isDeleted: Boolean = false
    @JvmField
    var mStartClipTime: Int = 0

    constructor() {}

    /**
     * Reads must mirror writeToParcel field by field, types included; adding, removing or
     * reordering a field on one side only shifts every later value.
     */
    constructor(parcel: Parcel) {
        id = parcel.readLong()
        name = parcel.readString()
        singer = parcel.readString()
        musicUrl = parcel.readString()
        musicSize = parcel.readInt()
        musicMd5 = parcel.readString()
        imgUrl = parcel.readString()
        musicDuration = parcel.readLong()
        beatConfigUrl = parcel.readString()
        beatConfigMd5 = parcel.readString()
        lyricUrl = parcel.readString()
        musicProgress = parcel.readInt()
        musicPath = parcel.readString()
        beatConfigPath = parcel.readString()
        isLocalMusic = parcel.readInt()
        source = parcel.readInt()
        authorName = parcel.readString()
        musicClipPath = parcel.readString()
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        isDeleted = parcel.readByte().toInt() != 0
        needToPublishMusicInfo = parcel.readByte().toInt() != 0
        mStartClipTime = parcel.readInt()
    }

    /**
     * Only a finished download allows autoplay; identity comparison is exact for enum constants.
     */
    fun canAutoPlay(): Boolean = DownLoadState.FINISH === state

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        // The exact class is compared, so a subclass instance never equals a MusicItem.
        if (other == null || other.javaClass != MusicItem::class.java)
            return false

        val musicItem = other as MusicItem?

        return if (TextUtils.isEmpty(name) || name != musicItem!!.name
            || TextUtils.isEmpty(singer) || singer != musicItem.singer
        ) {
            id == musicItem?.id
        } else true
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into an int by xoring its high and low halves, as Long.hashCode
        // does; for id 0x100000002 that gives 3.
        var result = (id xor id.ushr(32)).toInt()
        // When name and singer are both non-empty they alone decide the hash, as they do in equals.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(singer))
            result = 31 * (name?.hashCode() ?: 0) + (singer?.hashCode() ?: 0)

        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order is the contract read back by the Parcel constructor; keep both lists in
        // step.
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(singer)
        dest.writeString(musicUrl)
        dest.writeInt(musicSize)
        dest.writeString(musicMd5)
        dest.writeString(imgUrl)
        dest.writeLong(musicDuration)
        dest.writeString(beatConfigUrl)
        dest.writeString(beatConfigMd5)
        dest.writeString(lyricUrl)
        dest.writeInt(musicProgress)
        dest.writeString(musicPath)
        dest.writeString(beatConfigPath)
        dest.writeInt(isLocalMusic)
        dest.writeInt(source)
        dest.writeString(authorName)
        dest.writeString(musicClipPath)
        dest.writeByte((if (isDeleted) 1 else 0).toByte())
        dest.writeByte((if (needToPublishMusicInfo) 1 else 0).toByte())
        dest.writeInt(mStartClipTime)
    }

    companion object CREATOR : Parcelable.Creator<MusicItem> {
        override fun createFromParcel(parcel: Parcel): MusicItem {
            return MusicItem(parcel)
        }

        override fun newArray(size: Int): Array<MusicItem?> {
            return arrayOfNulls(size)
        }
    }
}
