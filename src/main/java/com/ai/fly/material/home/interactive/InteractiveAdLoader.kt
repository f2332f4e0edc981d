/*
 * Declares a generic loader contract that fills LiveData and reports a string.
 */
package com.ai.fly.material.home.interactive

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

@Keep
interface InteractiveAdLoader<T> {
    fun load(liveData: MutableLiveData<T>?, viewReady: ((String) -> Unit)?)
}
