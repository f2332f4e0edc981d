package com.yy.bi.videoeditor.utils

import android.net.Uri
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

object AvatarUtils {
    /** The signed-in user's third-party avatar (kept as "third_avatar.png" in the app's files), where the input takes it. */
    @JvmStatic
    fun resolve(bean: InputBean?): UriResource? {
        if (bean == null || bean.useThirdAvatar <= 0) return null
        val file = File(RuntimeContext.getContext().filesDir, "third_avatar.png")
        if (!file.isFile) return null
        return UriResource(Uri.fromFile(file), 1).apply { isThirdPartyAvatar = true }
    }
}
