/*
 * Handles deleting moments for the video look screen, both from direct calls and from
 * MomentDeleteEvent posts on EventBus, which arrive on the main thread. The registration in init
 * is undone in onCleared. operationEvent reports loading, error or success for the delete.
 * deletedMoment receives the moment only after the server call succeeds.
 */
package com.ai.fly.video.look

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.log.Logger
import event.MomentDeleteEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

/**
 * 视频浏览页的ViewModel，处理来自Model的数据。
 */
class VideoLookViewModel(context: Application) : BaseAndroidViewModel(context) {

    private val application: Application = context
    val operationEvent = SingleLiveEvent<LoadState>()
    val deletedMoment = MutableLiveData<MomentWrap>()

    lateinit var enterFrom: String

    private val statusVideoService = Axis.getService(StatusVideoService::class.java)

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentDeleteEvent) {
        // Events with delete false or no moment are ignored.
        if (event.delete) {
            event.moment?.let {
                deleteMoment(it)
            }
        }
    }


    /**
     * Returns at once while a delete is loading. Because operationEvent is set synchronously
     * before the request, a second delete before the result arrives is dropped. A null wrap does
     * nothing.
     */
    fun deleteMoment(wrap: MomentWrap?) {
        if (operationEvent.value?.state == LoadState.STATE_LOADING) {
            return
        }
        wrap?.let {
            operationEvent.value = LoadState.loading
            val call = statusVideoService?.delete(it.lMomId)
            newCall(call) { result -> onDeleteResult(wrap, result) }
        }
    }

    /**
     * On failure the error is logged and an error state with the delete_failure text is set. On
     * success, operationEvent becomes success before deletedMoment gets the moment.
     */
    private fun onDeleteResult(wrap: MomentWrap, result: CallResult<*>) {
        if (result.error != null) {
            val e = application.getString(R.string.delete_failure)
            Logger.tag(TAG).exception(result.error)
            operationEvent.value = LoadState.error(e)
        } else {
            operationEvent.value = LoadState.success
            deletedMoment.value = wrap
        }
    }

    companion object {
        private const val TAG = "VideoLookViewModel"
    }
}
