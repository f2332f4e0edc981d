package com.yy.bimodule.resourceselector.resource.loader

import java.io.File
import java.io.Serializable

/** A media file on the device, as the pickers return it: its path and type (1 image, 2 video). */
class LocalResource : Serializable {
    var path: String? = null
    var type: Int = 0

    companion object {
        @JvmStatic
        fun createImageTypeLocalResource(file: File): LocalResource = LocalResource().apply {
            path = file.absolutePath
            type = 1
        }
    }
}
