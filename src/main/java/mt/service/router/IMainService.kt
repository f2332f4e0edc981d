/*
 * Declares main-screen launch overloads, each adding one more argument to the last: a nullable
 * context, page name and action id, and finally a tab type flag.
 */
package mt.service.router

import android.content.Context
import androidx.annotation.Keep

@Keep
interface IMainService {

    /**
     * 主页面跳转
     */
    fun launch(context: Context?)

    /**
     * 主页面tab跳转
     */
    fun launch(context: Context?, pageName: String?)

    /**
     * 主页面tab 跳转
     */
    fun launch(context: Context?, pageName: String?, actionId: Long?)

    /**
     * 主页面tab 跳转
     */
    fun launch(
        context: Context?,
        pageName: String?,
        actionId: Long?,
        tabType: Boolean
    )
}
