package tasks

import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import component.ComponentTask
import tv.athena.core.axis.Axis

/** Downloads a custom template's background video under the download service's save root. */
class TmpBgVideoTask(video: TmpBgVideo) : ComponentTask<TmpBgVideo>(video) {
    override fun getId(): Long = data.id
    override fun getUrl(): String? = data.url
    override fun getPath(): String? = Axis.getService(ComponentDownloadService::class.java)?.createPath(getId(), "bg", data.url.orEmpty())
}
