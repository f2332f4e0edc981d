package com.dralavo.davinci.editor.module

import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Runs a resource call and reports its state in [status]; [onData] gets the data of a code-0 answer. */
internal fun <T> Call<Result<T>>?.load(status: MutableLiveData<LoadStatus>, pages: (T) -> Int, onData: (T) -> Unit) {
    if (this == null) {
        status.value = LoadStatus(LoadStatus.FAILURE)
        return
    }
    status.value = LoadStatus(LoadStatus.LOADING)
    enqueue(object : Callback<Result<T>> {
        override fun onResponse(call: Call<Result<T>>, response: Response<Result<T>>) {
            val data = response.body()?.takeIf { it.code == 0 }?.data
            if (data == null) {
                status.value = LoadStatus(LoadStatus.FAILURE)
            } else {
                onData(data)
                status.value = LoadStatus(LoadStatus.SUCCESS, pages(data))
            }
        }

        override fun onFailure(call: Call<Result<T>>, t: Throwable) {
            status.value = LoadStatus(LoadStatus.FAILURE)
        }
    })
}
