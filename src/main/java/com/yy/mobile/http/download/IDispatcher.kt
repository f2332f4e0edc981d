/*
 * Starts a prioritized download that streams FileInfo progress, reprioritizes a URL, and caps
 * concurrent downloads.
 */
package com.yy.mobile.http.download

import io.reactivex.Observable

interface IDispatcher {
    fun download(url: String, savePath: String, priority: Int): Observable<FileInfo>
    /**
     * 修改指定Url 的下载优先级
     */
    fun changeDownloadTaskPriority(url: String, priority: Int): Boolean

    /**
     * 手动设置最大下载线程数
     */
    fun setMaxDownloadCount(count: Int)
}
