package com.dralavo.templatemaker.bean

import java.io.Serializable

/** A background video as its screens pass it on: its id and its title. */
interface IVideoData : Serializable {
    fun id(): Long
    fun title(): String?
}
