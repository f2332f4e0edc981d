/*
 * Loads a single material by id through the edit service and publishes it on getMaterial, with a
 * load state on getStateEvent. It also grants watermark-free time once two conditions meet.
 * loadMaterial sets a loading flag, posts LOADING and sends the request. The callback clears the
 * flag and posts the first material or an error. setPendingWatermarkFree and
 * onWatermarkFreeChanged each set one condition and then call applyWatermarkFree, which clears
 * both after granting.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ai.fly.R
import com.ai.fly.biz.material.edit.localvideoedit.ad.WatermarkAdHandle
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import logging.info
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.createTask

class MaterialEditViewModel(context: Application) : BaseAndroidViewModel(context) {

    private val stateEvent = SingleLiveEvent<LoadState>()
    fun getStateEvent(): LiveData<LoadState> = stateEvent

    private val material = MutableLiveData<MaterialItem>()
    fun getMaterial(): LiveData<MaterialItem> = material

    /**
     * True while a getMaterialById request is in flight; a second loadMaterial call in that time
     * only reposts LOADING and sends no request.
     */
    private var loading = false

    // Whether the watermark-free reward has been reported as completed.
    private val watermarkFreeLive = MutableLiveData<Boolean>(false)

    private val application = context
    private val materialService: MaterialEditService =
        Axis.getService(MaterialEditService::class.java)!!
    private val tag = "MaterialEditViewModel"

    /**
     * Set by setPendingWatermarkFree; it is one of the two conditions applyWatermarkFree checks.
     */
    private var pendingWatermarkFree = false

    fun loadMaterial(materialId: String) {
        if (loading) {
            stateEvent.postValue(LoadState.LOADING)
            return
        }
        loading = true
        stateEvent.postValue(LoadState.LOADING)
        newCall(materialService.getMaterialById(materialId)) {
            loading = false
            // SUCCESS is posted whenever the list is non-null, so an empty list posts a null
            // material together with SUCCESS.
            if (it.data?.data != null) {
                material.postValue(it.data?.data?.firstOrNull())
                stateEvent.postValue(LoadState.SUCCESS)
            } else {
                material.postValue(null)
                // Falls back to the app's load-failed string when the response has no message.
                stateEvent.postValue(LoadState.error(it.data?.msg ?: application.getString(R.string.app_load_failed)))
            }
        }
    }

    fun setPendingWatermarkFree(pending: Boolean) {
        pendingWatermarkFree = pending
        applyWatermarkFree()
    }

    fun setUserRank(rank: Int) {
        createTask {
            Axis.getService(LoginService::class.java)
                ?.setUserRank(rank)
        }.setWorkContext(CoroutinesTask.defaultContext)
            .start()
    }

    fun getWatermarkFreeLive(): LiveData<Boolean> = watermarkFreeLive

    /**
     * Records whether the watermark-free reward completed and tries to apply it.
     */
    fun onWatermarkFreeChanged(completed: Boolean) {
        watermarkFreeLive.postValue(completed)
        applyWatermarkFree()
    }

    // Increases the watermark-free time once both the pending flag and the reward state are set.
    fun applyWatermarkFree() {
        // postValue delivers on the main thread later, so a value posted just before this call may
        // not be in value yet.
        if (pendingWatermarkFree && watermarkFreeLive.value == true) {
            WatermarkAdHandle.instance.increaseFreeTime()
            // Clear the state so the increase runs only once.
            watermarkFreeLive.postValue(false)
            pendingWatermarkFree = false
            info(tag, "watermarkFreeTimeIncrease done")
        }
    }
}
