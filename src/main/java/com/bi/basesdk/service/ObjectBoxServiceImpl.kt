/*
 * Hands out boxes from one ObjectBox store that all instances share, opened on the first boxFor
 * call under "objectbox" in the app's files directory.
 */
package com.bi.basesdk.service

import com.bi.baseapi.service.objectbox.IObjectBoxService
import io.objectbox.Box
import io.objectbox.BoxStore
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo
import java.io.File

/** Opens the app's ObjectBox store (in the app's files) on first use. */
@ServiceRegister(serviceInterface = IObjectBoxService::class)
class ObjectBoxServiceImpl : IObjectBoxService {

    override fun <T> boxFor(clazz: Class<T>): Box<T> = store.boxFor(clazz)

    companion object {
        // Kotlin's lazy is synchronized by default, so threads racing on the first boxFor still
        // open the store only once.
        private val store: BoxStore by lazy {
            BoxStore(File(RuntimeInfo.getAppContext().filesDir, "objectbox"))
        }
    }
}
