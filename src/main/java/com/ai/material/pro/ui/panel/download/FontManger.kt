package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.getProServerAPI
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.yy.bi.videoeditor.interfaces.AppServices
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.util.RuntimeInfo

/** The fonts of the pro editor's text effects, kept as <name>.ttf in the cache's "font" folder. */
object FontManger {

    fun getFontFile(fontName: String): File = File(File(RuntimeInfo.getAppContext().cacheDir, "font").apply { mkdirs() }, "$fontName.ttf")

    /** A named font is downloaded until its file is there; no name needs nothing. */
    fun needDownloadFont(fontName: String?): Boolean = !fontName.isNullOrEmpty() && !getFontFile(fontName).exists()

    /** The URLs of the named fonts, from the effect server (names joined by "|"); null without a server. */
    suspend fun getFontUrlByName(fontNames: List<String?>): FetchResult<List<FontInfo>>? = withContext(Dispatchers.IO) {
        AppServices.getInstance().getProServerAPI()?.getFontByNamesList(fontNames.filterNotNull().joinToString("|"))
    }
}
