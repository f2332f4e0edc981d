/*
 * Publishes an entrance list to the view model's entranceLiveData with postValue, so it may run
 * off the main thread, and logs the list size.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.yy.mobile.util.log.MLog

class PostEntranceItems(private val viewModel: VideoEditViewModel) :
        (ArrayList<EntranceItem>) -> Unit {
    override fun invoke(list: ArrayList<EntranceItem>) {
        viewModel.entranceLiveData.postValue(list)
        MLog.info(VideoEditViewModel.TAG, "Load Cache Entrance Data Success: %s", list.size)
    }
}
