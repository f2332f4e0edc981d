/*
 * Bridges OfDebugClient to LiveData: on first access it becomes the client's listener and posts
 * every event, so observers receive events on the main thread.
 */
package com.bi.minivideo.ofdebug

import androidx.lifecycle.MutableLiveData
import com.yy.mobile.util.log.MLog

object OfDebugCmdLiveData : MutableLiveData<OfDebugEvent>() {

    private val tag get() = OfDebugCmdLiveData::class.java.simpleName

    private val cmdReceiver: ((event: OfDebugEvent) -> Unit) = {

        MLog.info(tag, "receive OfDebugEvent")
        postValue(it)

    }

    init {
        OfDebugClient.setListener(cmdReceiver)
    }

    override fun onActive() {

    }

    override fun onInactive() {

    }


}
