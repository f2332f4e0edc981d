/*
 * Keeps one JS API module per moduleName; registering a name again releases the previous module
 * before storing the new one.
 */
package app.jsbridge

import com.obdelia.webview.api.IJsApiModule
import java.util.concurrent.ConcurrentHashMap

object JsApiModuleRegistry {
    val modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()

    fun register(iApiModule: IJsApiModule) {
        val old = modules.remove(iApiModule.moduleName())
        old?.release()
        modules.put(iApiModule.moduleName(), iApiModule)
    }
}
