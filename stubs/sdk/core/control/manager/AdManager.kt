// Stand-in for the alrebex ad SDK's core: the controllers of the video interstitials being shown, by unit.
package sdk.core.control.manager

import sdk.core.control.controller.AdController
import java.util.concurrent.ConcurrentHashMap

object AdManager {
    private val controllers = ConcurrentHashMap<String, AdController>()

    fun getController(unitId: String): AdController? = controllers[unitId]

    fun putController(unitId: String, controller: AdController) {
        controllers[unitId] = controller
    }
}
