package com.bi.baseapi.service.objectbox

import io.objectbox.Box

/** The app's ObjectBox store: one box per entity class. */
interface IObjectBoxService {
    fun <T> boxFor(clazz: Class<T>): Box<T>
}
