/*
 * Fetches a paged video list and a single video through ChannelRequestManager and publishes them
 * on pageState and videoData. Both loaders share the loading flag, so a call made while a request
 * is in flight is dropped, and every callback clears the flag. nextId keeps the cursor from the
 * last successful list response and serves as the page when a single-video fetch fails. Pending
 * requests are cancelled in onCleared, and the companion counts sessions, emptying sessionIds when
 * the count returns to zero.
 */
package com.obdelia.luluchatchannel.videolist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.channel.api.ChannelRequestManager
import app.channel.api.ResultCallback
import app.channel2.ChannelManager
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import com.obdelia.luluchatchannel.module.exception.ChException

class VideoListViewModel(val app: Application) : AndroidViewModel(app) {
    /**
     * Cursor from the last successful list response; a negative value marks the end of the list.
     */
    var nextId = 0
    val pageState = MutableLiveData<VideoPage>()
    val videoData = MutableLiveData<VideoBean>()

    data class VideoPage(
        var success: Boolean,
        var data: List<VideoItem>? = null,
        var isEnd: Boolean,
        var isFresh: Boolean,
        var errorMsg: String? = null,
    )

    private val repository = ChannelRequestManager()
    var loading = false

    fun loadVideo(videoId: Long) {
        // Guard shared with loadVideoList; the second of two overlapping calls is ignored, not
        // queued.
        if (loading) return
        loading = true
        repository.fetchVideo(
            ChannelManager.getChannelOption()?.version ?: "",
            ChannelManager.getChannelOption()?.agent ?: "",
            videoId,
            ChannelManager.getChannelOption()?.country ?: "",
            object : ResultCallback<ChResult<VideoBean>> {
                override fun onError(e: ChException) {
                    // The flag must be cleared before the fallback call, or loadVideoList would
                    // hit its guard and return at once.
                    loading = false
                    loadVideoList(nextId)
                }

                override fun onResponse(res: ChResult<VideoBean>) {
                    // The payload is published without checking res.code.
                    videoData.value = res.data
                    loading = false
                }
            })
    }

    fun loadVideoList(page: Int, cursor: Long = 0) {
        if (loading) return
        loading = true
        repository.fetchVideoList(
            ChannelManager.getChannelOption()?.version ?: "",
            ChannelManager.getChannelOption()?.agent ?: "",
            page,
            cursor,
            ChannelManager.getChannelOption()?.country ?: "",
            object : ResultCallback<ChResult<VideoListRsp>> {
                override fun onError(e: ChException) {
                    // isFresh is true only for page 0, which tells the adapter to replace instead
                    // of append.
                    pageState.value = VideoPage(
                        false,
                        null,
                        false,
                        page == 0,
                        app.resources.getString(R.string.ch_net_work_error),
                    )
                    loading = false
                }

                override fun onResponse(res: ChResult<VideoListRsp>) {
                    // Only code 1 counts as success; any other code reports a failure with the
                    // server message.
                    if (res.code == 1) {
                        val data = res.data?.list?.map {
                            VideoItem.fromBean(
                                it,
                            )
                        }
                        // A missing nextid is stored as 0.
                        nextId = res.data?.nextid ?: 0
                        // isEnd is true only for a negative nextid; e.g. -1 ends paging, while 0
                        // or a missing value does not.
                        pageState.value = VideoPage(
                            true,
                            data,
                            (res.data?.nextid ?: 0) < 0,
                            page == 0,
                        )
                    } else {
                        pageState.value = VideoPage(
                            false,
                            null,
                            false,
                            page == 0,
                            res.msg ?: app.resources.getString(R.string.ch_load_data_failed),
                        )
                    }
                    // Cleared after either branch so the next page can be requested.
                    loading = false
                }
            })
    }

    override fun onCleared() {
        super.onCleared()
        repository.cancelAll()
    }

    companion object {
        /**
         * increment and decrement need to be called in pairs, since sessionIds is cleared only
         * when the count reaches exactly zero.
         */
        var sessionCount = 0
        var sessionIds: MutableSet<Long> = HashSet()

        fun init(application: Application) {
        }

        fun increment() {
            sessionCount++
        }

        fun decrement() {
            sessionCount--
            if (sessionCount == 0) {
                sessionIds.clear()
            }
        }
    }
}
