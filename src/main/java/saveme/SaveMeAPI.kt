/*
 * Gives callers one entry point for saving and restoring an owner's fields through a Bundle by
 * forwarding both calls to a helper.
 */
package saveme

import android.os.Bundle

/**
 * 如果一个类需要支持保存和恢复变量
 * 使用 [saveme.Save] 对变量进行注解, 最后使用此API方法对其进行数据的读写
 */
object SaveMeAPI {

    /**
     * A single instance, created with the object and shared by every owner and call.
     */
    private val inner = SaveMeInner()

    /**
     * 恢复
     */
    fun restore(owner: Any, bundle: Bundle) {
        inner.restore(owner, bundle)
    }

    /**
     * 保存
     */
    fun save(owner: Any, bundle: Bundle) {
        inner.save(owner, bundle)
    }
}
