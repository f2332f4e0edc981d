package com.yy.bimodule.resourceselector.resource

import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.MD5
import tv.athena.annotation.ServiceRegister
import java.io.File

/** Where the pickers keep the online pictures they download. */
interface ResourceSelectorService {
    /** The file an online picture (id, url) is downloaded to. */
    fun createPath(id: String?, url: String): String
}

@ServiceRegister(serviceInterface = ResourceSelectorService::class)
class ResourceSelectorServiceImpl : ResourceSelectorService {
    override fun createPath(id: String?, url: String): String {
        val dir = File(RuntimeContext.getContext().cacheDir, "online_image")
        val ext = url.substringAfterLast('/').substringAfterLast('.', "").takeIf { it.length in 1..4 }?.let { ".$it" } ?: ""
        return File(dir, "${id ?: ""}_${MD5.md5(url)}$ext").absolutePath
    }
}
