/*
 * Keeps the paging state and the accumulated images for one category, fetches pages through the
 * OnlineGalleryInternal service, and publishes each result through galleryResult. Before a page is
 * delivered, every item with a url gets its local path, downloaded flag, size and MIME type from
 * the file system. The instance registers with EventBus when built and unregisters in onCleared;
 * download events mark matching cached images as downloaded in place. These are the same item
 * objects handed to the adapter, since images is filled from the published list.
 */
package com.dralavo.onlinegallery

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger2
import com.dralavo.onlinegallery.bean.OnlineImage
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import event.ImageDownloadedEvent
import online.lanbetec.OnlineImageListResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import resource.Resource
import tv.athena.core.axis.Axis
import java.io.File
import java.net.URLConnection

class OnlineGalleryItemViewModel(application: Application) : BaseAndroidViewModel(application) {
    val galleryResult = MutableLiveData<Resource<OnlineImageListResponse>>()
    val images = ArrayList<OnlineImage>()
    val galleryInternal: OnlineGalleryInternal? = Axis.getService(OnlineGalleryInternal::class.java)
    var pendingRefresh = false
    /**
     * 第几页
     */
    var pageNum = 1

    /**
     * 是否最后一页
     */
    fun isLastPage() = pageNum >= (galleryResult.value?.data?.imageList?.totalPageCount ?: Int.MAX_VALUE)

    fun loadGalleryList(type: String?, curPage: Int, pageSize: Int = 25) {
        Logger2.info("OnlineGalleryItemFragment", "loadGalleryList type:$type, curPage:$curPage")
        // Requests at or past the last known page are dropped without touching galleryResult.
        if (isLastPage()) {
            return
        }
        // Download status is filled in on each emitted resource before the callback sees it;
        // source is null when the service is not available.
        val source = galleryInternal?.getGalleryList(type, curPage, pageSize)?.map {
            updateDownloadStatus(it)
            it
        }
        newCall(source, {
            it ?: return@newCall
            if (it.data != null) {
                it.data?.data?.imageList?.let { data ->
                    data.page = curPage
                    // A new first page resets the accumulated images before adding its list.
                    if (curPage == 1) {
                        images.clear()
                    }
                    if (data.list?.isNotEmpty() == true) {
                        images.addAll(data.list!!)
                    }
                }
                galleryResult.value = it.data
            } else {
                // A failed call is reported as a network result with code -10008 and the original
                // error, which sends the fragment down its error path.
                galleryResult.value = Resource(DataFrom.NET, OnlineImageListResponse().apply { code = -10008 }, it.error)
            }
        })

    }

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    fun markPendingRefresh() {
        pendingRefresh = true
    }

    fun updateDownloadStatus(resource: Resource<OnlineImageListResponse>) {
        resource.data?.imageList?.list?.forEach { item ->
            item.path = Axis.getService(ResourceSelectorService::class.java)?.createPath(item.id, item.url ?: return@forEach)
            val file = File(item.path)
            // An item counts as downloaded only if its path is an existing regular file; otherwise
            // its length is 0 and its MIME type null.
            item.hadDownload = (file.isFile && file.exists())
            item.fileLength = if (item.hadDownload) file.length() else 0L
            item.mimeType = if (item.hadDownload) URLConnection.guessContentTypeFromName(file.name) else null
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ImageDownloadedEvent?) {
        event ?: return
        val needUpdate = mutableListOf<OnlineImage>()
        // Matches on both id and url, and only on items not yet marked downloaded; matches are
        // collected first and then updated in a second pass.
        for (item in images) {
            if (item.id == event.id && event.url == item.url && !item.hadDownload) {
                needUpdate.add(item)
            }
        }
        needUpdate.forEach {
            it.hadDownload = true
            it.path = event.path
            it.fileLength = event.fileLength
            it.mimeType = event.mimeType
        }
    }
}
