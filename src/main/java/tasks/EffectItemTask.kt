package tasks

import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.font.FontManger
import component.ComponentTask
import java.io.File

/** Downloads one effect package of a custom template. */
class EffectItemTask(effect: EffectItem) : ComponentTask<EffectItem>(effect) {
    override fun getId(): Long = data.id.toLong()
    override fun getUrl(): String? = data.videoSource
    override fun getPath(): String? = File(FontManger.getFontFile("effect").parentFile, "effect_${data.id}.zip").absolutePath
}
