package tasks

import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.download.ComponentDownloadService
import component.ComponentTask
import tv.athena.core.axis.Axis

/** Downloads one effect package of a custom template under the download service's save root. */
class EffectItemTask(effect: EffectItem) : ComponentTask<EffectItem>(effect) {
    override fun getId(): Long = data.id.toLong()
    override fun getUrl(): String? = data.videoSource
    override fun getPath(): String? = Axis.getService(ComponentDownloadService::class.java)?.createPath(getId(), "effect", data.videoSource.orEmpty())
}
