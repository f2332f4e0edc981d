package com.yy.bi.videoeditor.interfaces

/** The editor's statistics events, to the app's (set with `AppServices.setStatistic`). */
interface VeStatistic {
    fun reportEvent(group: String, key: String)

    fun onEvent(key: String)

    fun onEvent(key: String, map: Map<String, String>)
}
