/*
 * Declares the routing contract: init with a Context, then move between screens by route path
 * through navigation or by URL or URI through jump, and ask isRouterScheme whether a URL can be
 * routed. The nested PagePath and Keys constants hold the route paths and the extra-argument keys
 * that callers and target screens share. Both sides must therefore use the same strings.
 */
package mt.service.router

import android.content.Context
import androidx.annotation.Keep
import java.net.URI

@Keep
interface IRouterService {

    /**
     * These strings are the route values themselves, so renaming a constant leaves its route as it
     * was, but editing a string changes which route it names; spellings such as subcription are
     * kept as written.
     */
    @Keep
    interface PagePath {
        companion object {
            const val MaterialListPath = "/app/clist"
            const val SettingPath = "/app/settingpath"
            const val WebviewPath = "/web/interweb"
            const val SharePath = "/share/sharepath"
            const val PuzzlePreviewActivity = "/puzzle/puzzlePreviewActivity"

            const val MaterialEditPath = "/templatelist/domake"
            const val MaterialTab = "/templatelist/tab"
            const val ExWebviewPath = "/web/exweb"
            const val Subscription = "/billing/subcription"
            const val SubscriotionGuide = "/billing/subcriptionGuide"
            const val MainActivity = "/main/mainActivity"

            const val ThemeTemplate = "/themetemplate/template"
        }
    }

    /**
     * 扩展参数
     */
    @Keep
    interface Keys {
        /**
         * Keys for the extra arguments passed along with a route; the name prefixes STRING_,
         * LONG_, INT_ and PARCELABLE_ hint at the type of value each key carries.
         */
        companion object {
            /** url **/
            const val STRING_URL = "url"
            /** bid **/
            const val STRING_BID = "bid"
            /** title **/
            const val STRING_TITLE = "title"
            /** pushid **/
            const val LONG_PUSHID = "pushId"
            /** type **/
            const val STRING_TYPE = "type"
            /** parcelable type **/
            const val PARCELABLE_EXTEND = "parcelableExtend"
            /** bi id **/
            const val STRING_BIID = "bi_id"
            /** tips **/
            const val STRING_TIPS = "tips"
            /** video url **/
            const val STRING_VIDEOURL = "videourl"

            /** position **/
            const val INT_POSITION = "position"

            /** 首页tab page类型 */
            const val STRING_TAB_TYPE = "tabtype"

            /** launch from **/
            const val INT_FROM = "from"
        }
    }

    /**
     * 初始化路由框架
     */
    fun init(context: Context)

    /**
     * 页面跳转
     * @param  context             application/activity上下文
     * @param  path                目标页面路由
     */
    fun navigation(context: Context, path: String)

    /**
     * url 跳转
     */
    fun jump(url: String?)

    /**
     * uri 跳转
     */
    fun jump(uri: URI)

    /**
     * 判断该uri是否可以路由
     * @param context   上下文
     * @param url   目标页面路由
     */
    fun isRouterScheme(context: Context, url: String) : Boolean
}
