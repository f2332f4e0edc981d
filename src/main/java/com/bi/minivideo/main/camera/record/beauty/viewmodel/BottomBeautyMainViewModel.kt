/*
 * Holds the state behind a beauty panel: one selected effect item, four intensity values and a tab
 * index. Each is created lazily on its first getter call and then kept for the ViewModel's
 * lifetime. The tab click handlers switch the index between 1 and 2. selectLocalEffectItem keeps
 * the checked flag on one item at a time: it clears the previously stored item, checks the new one
 * and stores it.
 */
package com.bi.minivideo.main.camera.record.beauty.viewmodel

import android.view.View
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem

class BottomBeautyMainViewModel : ViewModel() {

    /**
     * 【数据单例】：当前选择的effect
     */
    private val selectedEffectItem : Lazy<MutableLiveData<LocalEffectItem>> = lazy {
        MutableLiveData<LocalEffectItem>()
    }

    /**
     * 【数据单例】：磨皮强度
     */
    private val beautyIntensity : Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData<Int>()
    }

    /**
     * 【数据单例】：瘦脸强度
     */
    private val thinFaceIntensity : Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData<Int>()
    }

    /**
     * 【数据单例】：大眼强度
     */
    private val bigEyeIntensity : Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData<Int>()
    }

    /**
     * 【数据单例】：滤镜强度
     */
    private val filterIntensity : Lazy<MutableLiveData<Int>> = lazy {
        MutableLiveData<Int>()
    }

    /**
     * 【数据单例】：当前选中的tab（1 或 2）
     */
    private val tabCategory : Lazy<ObservableInt> = lazy {
        ObservableInt(1)
    }

    /*****************************
     * <Getter>
     ****************************/

    fun getSelectedEffectItem() : MutableLiveData<LocalEffectItem> {
        // Each getter forces its lazy holder, so the LiveData is built on first access and the
        // same instance is returned afterwards; observers and writers must both go through these
        // getters to share it.
        return this.selectedEffectItem.value
    }

    fun getBeautyIntensity() : MutableLiveData<Int> {
        return beautyIntensity.value
    }

    fun getThinFaceIntensity() : MutableLiveData<Int> {
        return thinFaceIntensity.value
    }

    fun getBigEyeIntensity() : MutableLiveData<Int> {
        return bigEyeIntensity.value
    }

    fun getFilterIntensity() : MutableLiveData<Int> {
        return filterIntensity.value
    }

    fun getTabCategory() : ObservableInt {
        return tabCategory.value
    }

    /*****************************
     * <Listener>
     ****************************/

    fun onTabOneClick(view: View) {
        if (getTabCategory().get() != 1)
            getTabCategory().set(1)
    }

    fun onTabTwoClick(view: View) {
        if (getTabCategory().get() != 2)
            getTabCategory().set(2)
    }

    /*****************************
     * <Manager>
     ****************************/

    fun selectLocalEffectItem(item : LocalEffectItem?) {
        // A null item is ignored and leaves the current selection untouched.
        item?.let {
            // Re-selecting the stored item while it is still checked returns early, so observers
            // are not notified again; if its flag was cleared elsewhere, it is checked and posted
            // again.
            if (it == getSelectedEffectItem().value && it.isChecked.get()) return
            // unchecked selected effect item
            getSelectedEffectItem().value?.let {
                // When the new item is the stored one, this clears it and the next step checks it
                // again.
                if (it.isChecked.get()) {
                    it.isChecked.set(false)
                }
            }
            // checked new effect item
            if (!it.isChecked.get())
                it.isChecked.set(true)
            // saved new effect item
            getSelectedEffectItem().value = it
        }
    }

}
