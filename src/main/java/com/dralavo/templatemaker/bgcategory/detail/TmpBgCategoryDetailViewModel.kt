/*
 * Fetches one page of a category's background videos on the io scheduler and posts the outcome to
 * videoListLiveData on the main thread. Each call adds its subscription to one shared
 * CompositeDisposable, which onCleared disposes so nothing is posted after the ViewModel ends.
 */
package com.dralavo.templatemaker.bgcategory.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.dralavo.templatemaker.bean.TmpBgVideoPage
import com.dralavo.templatemaker.bgcategory.BgCategoryApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The pages of a category's background videos; a failed page is posted as null. */
class TmpBgCategoryDetailViewModel : ViewModel() {
    val videoListLiveData = MutableLiveData<RestResponse<TmpBgVideoPage>?>()
    private val disposables = CompositeDisposable()

    /**
     * A newer call does not cancel an older one, so two quick calls post their results in whatever
     * order they finish.
     */
    fun loadVideoList(category: String?, page: Int) {
        disposables.add(api().getBgVideoByCate(category, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ videoListLiveData.value = it }, { videoListLiveData.value = null }))
    }

    override fun onCleared() = disposables.dispose()

    companion object {
        fun api(): BgCategoryApi = object : BaseRepository() {}.getRetrofit(ServerApiType.PHP).create(BgCategoryApi::class.java)
    }
}
