/*
 * Declares web view setup and navigation, optionally with a title, plus a named registry of
 * ResultHolder modules that can be added, looked up by name, where getModule may return null, and
 * removed by name or by instance.
 */
package mt.service.web

import android.content.Context
import androidx.annotation.Keep
import webmodule.ModuleRegistry
import data.result.ResultHolder

@Keep
interface IWebService: ModuleRegistry {
    /**
     * 初始化
     */
    fun init(context: Context)

    /**
     * 网页跳转
     */
    fun gotoWebView(context: Context?, url: String?)

    /**
     * 网页跳转
     */
    fun gotoWebView(context: Context?, url: String?, webTitle: String?)


    /**
     * 获取ResultHolder
     */
    fun getModule(name: String):ResultHolder?

    /**
     * 添加module
     */
    fun addModule(module:ResultHolder)

    fun removeModuleByName(name: String)

    fun removeModule(module:ResultHolder)
}
