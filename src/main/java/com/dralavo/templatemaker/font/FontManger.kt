/*
 * Maps font names to .ttf files in a "font" folder under the app cache directory, and asks the
 * material-edit service where to fetch them. getFontFile builds the one cache path that
 * needsDownload and getFontUrlByName both rely on. The folder is created once, when the object is
 * first used.
 */
package com.dralavo.templatemaker.font

import com.ai.fly.material.edit.MaterialEditService
import com.dralavo.commonutil.system.RuntimeContext
import io.reactivex.Observable
import java.io.File
import tv.athena.core.axis.Axis

object FontManger {

    private val cacheDir: String

    init {
        val context = RuntimeContext.getContext()
        val cacheDir = File(context.cacheDir, "font")
        // The folder is made before any path is handed out, so callers can write into it at once.
        cacheDir.mkdirs()
        this.cacheDir = cacheDir.absolutePath
    }

    fun getFontFile(fontName:String):File{
        return File(cacheDir,"$fontName.ttf")
    }

    fun needsDownload(fontName:String?):Boolean{
        // A null or empty name returns false, so no download is requested for a font that has no
        // name.
        if (fontName.isNullOrEmpty()) {
            return false
        }

        return !getFontFile(fontName).exists()
    }

    /**
     * This counter is shared across calls and only ever grows, so each placeholder name it makes
     * ("error0", "error1", …) is different.
     */
    private var errorIndex = 0
    /**
     * Names are sent as one string, e.g. [A, B] → "A|B", and results map back to names by
     * position: every answer keeps its place, an unresolved one without a fontPath. Returns null
     * when the service is absent.
     */
    fun getFontUrlByName(fontNameList: List<String>): Observable<ArrayList<FontInfo2>>? {
        val fontsNames = fontNameList.joinToString("|")
        val axisService = Axis.getService(MaterialEditService::class.java)
        return axisService?.getFontByNamesList(fontsNames)?.map {
            val list = ArrayList<FontInfo2>()
            // If the answer has no data, the returned list is empty. Otherwise it has one entry
            // per answer, even if that differs from the number of names.
            it.data?.forEachIndexed { index, fontResult ->
                val info = FontInfo2()
                if(fontResult==null){
                    info.fontName = fontNameList.getOrNull(index)
                    // The placeholder name is used only when the answer's index is beyond the name
                    // list.
                    info.localPath = getFontFile(info.fontName
                        ?: "error${errorIndex++}").absolutePath
                    // exists is set true here without checking the disk. A null answer and a code
                    // -1 answer are treated the same way.
                    info.exists = true
                }else if(fontResult.code==-1) {
                    info.fontName = fontNameList.getOrNull(index)
                    info.localPath = getFontFile(info.fontName
                        ?: "error${errorIndex++}").absolutePath
                    info.exists = true
                }else {
                    info.fontName = fontNameList.getOrNull(index)
                    info.fontPath = fontResult.fontPath
                    info.localPath = getFontFile(info.fontName
                        ?: "error${errorIndex++}").absolutePath
                    // Only a resolved answer looks at the cache, so exists tells whether the file
                    // is already there.
                    info.exists = File(info.localPath).exists()
                }
                list.add(info)
            }
            list
        }
    }
}
