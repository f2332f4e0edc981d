/*
 * Holds the effect category list fetched from the server and a per-type map of single-action
 * effects for the panel. Loading runs the fetch on the IO dispatcher inside viewModelScope, then
 * posts the result to LiveData. The map is read, saved and removed through three methods keyed by
 * the type string.
 */
package com.ai.material.pro.ui.panel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.getProServerAPI
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.yy.bi.videoeditor.interfaces.AppServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProEffectMainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 特效分类列表
     * */
    internal val effectCategoryRsp: MutableLiveData<FetchResult<List<EffectCategory>>> = MutableLiveData()

    private var serverAPI: IProEditorServerApi? = getProServerAPI(AppServices.getInstance())

    private val singleActionMap: HashMap<String, EffectWrapper> = HashMap()// 单次的动作操作，每个类型只保存一个特效项

    /**
     * Returns null when no effect has been saved for this type, or after it was removed.
     */
    fun getSingleActionEffectByType(type: String): EffectWrapper? = singleActionMap[type]

    fun loadEffectCategory() {
        viewModelScope.launch {
            val rsp = withContext(Dispatchers.IO) {
                serverAPI?.fetchAllEffectCategory()
            }
            // A null result, either from a missing API or from the fetch itself, posts nothing, so
            // observers keep their last value.
            if (rsp != null) {
                effectCategoryRsp.postValue(rsp)
            }
        }
    }


    fun removeSingleActionEffectItem(type: String) {
        singleActionMap.remove(type)
    }

    /**
     * Saving under a type that already has an entry replaces the earlier effect.
     */
    fun saveSingleActionEffectItem(type: String, effectItem: EffectWrapper) {
        singleActionMap[type] = effectItem
    }
}
