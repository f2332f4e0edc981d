// Stand-in for the alrebex ad SDK's core: the end card's reader of the unit settings in the store.
package sdk.core.config.setting.manager

import internal.sdk.SdkManager
import sdk.core.config.setting.model.UnitSetting

object SettingManager {
    fun getUnitSetting(unitId: String): UnitSetting? = SdkManager.getInstance().setting(unitId)

    fun getDefaultUnitSetting(): UnitSetting = SdkManager.getInstance().defaultSetting()
}
