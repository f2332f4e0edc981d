package com.bi.basesdk.service

import com.bi.baseapi.service.objectbox.IObjectBoxService
import com.bi.minivideo.main.music.db.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

/** Opens the app's ObjectBox store (in the app's files) on first use. */
@ServiceRegister(serviceInterface = IObjectBoxService::class)
class ObjectBoxServiceImpl : IObjectBoxService {

    override fun <T> boxFor(clazz: Class<T>): Box<T> = store.boxFor(clazz)

    companion object {
        private val store: BoxStore by lazy {
            MyObjectBox.builder().androidContext(RuntimeInfo.getAppContext()).build()
        }
    }
}
