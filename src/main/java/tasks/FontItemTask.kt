package tasks

import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.font.FontManger
import component.ComponentTask

/** Downloads the font of an effect's text input into the font cache. */
class FontItemTask(effect: EffectItem) : ComponentTask<EffectItem>(effect) {
    override fun getId(): Long = data.id.toLong()
    override fun getUrl(): String? = data.fontUrl
    override fun getPath(): String? = data.inputList?.firstOrNull()?.fontName?.let { FontManger.getFontFile(it).absolutePath }

    /** The effect whose font this is (its name and URL). */
    fun getFontInfo() = data
}
