package tasks

import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.font.FontManger
import component.ComponentTask
import java.io.File

/** Downloads a custom template's background video next to the fonts' cache. */
class TmpBgVideoTask(video: TmpBgVideo) : ComponentTask<TmpBgVideo>(video) {
    override fun getId(): Long = data.id
    override fun getUrl(): String? = data.url
    override fun getPath(): String? = File(FontManger.getFontFile("bg").parentFile, "bg_${data.id}.mp4").absolutePath
}
