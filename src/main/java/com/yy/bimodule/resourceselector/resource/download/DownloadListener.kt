/*
 * Callback contract a download reports progress, success and failure through, each passing the
 * caller's data and the resource.
 */
package com.yy.bimodule.resourceselector.resource.download

interface DownloadListener<T> {

    fun onLoading(userData: Any?, localResource: T?)  //  进度

    fun onSuccess(userData: Any?, localResource: T?) //  成功

    fun onFailure(userData: Any?, localResource: T?, e: Throwable?) //  失败
}
