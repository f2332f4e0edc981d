package com.dralavo.templatemaker.bean

/** How loading a template's components goes: 0 done, 1 loading (progress), 2 failed, 3 started, 4 canceled; componentResBean is what was loaded. */
class ComponentResLoadStatus(val status: Int, val componentResBean: Any? = null, val progress: Float = 0f, val error: Throwable? = null) {
    companion object {
        fun start(bean: Any?) = ComponentResLoadStatus(3, bean)
        fun loading(progress: Float) = ComponentResLoadStatus(1, null, progress)
        fun success(bean: Any?) = ComponentResLoadStatus(0, bean, 1f)
        fun error(error: Throwable?, bean: Any?) = ComponentResLoadStatus(2, bean, 0f, error)
        fun cancel(bean: Any?) = ComponentResLoadStatus(4, bean)
    }
}
