package com.dralavo.venus

import com.dralavo.venus.bean.VenusFailMsg

/** Told, per model type, how a Venus model load goes; only the types of validModelTypeList(). */
interface VenusLoadCallback {
    fun onSingleVenusLoading(modelType: String, progress: Float)

    fun onSingleVenusSuccess(modelType: String, loadedList: Array<out String>?)

    fun onSingleVenusFail(modelType: String, cause: Throwable?, failMsg: VenusFailMsg?)

    fun validModelTypeList(): Array<String>
}
