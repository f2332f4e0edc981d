package com.yy.bi.videoeditor.utils

import android.net.Uri
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

object InputBeanUtils {
    /** The files an input starts with: its selectData, paths separated by ",", those that exist. */
    @JvmStatic
    fun getUriResources(bean: InputBean?): List<UriResource>? {
        val data = bean?.selectData?.takeIf { it.isNotBlank() } ?: return null
        return data.split(',').map { File(it.trim()) }.filter { it.isFile }
            .map { UriResource(Uri.fromFile(it), if (it.extension.equals("mp4", true)) 2 else 1) }
    }
}
