// Stand-in for the alrebex ad SDK's banner core: its reader of the unit settings in the store (keys "unit_<unit id>").
package sdk.ad.config.setting.manager

import internal.sdk.SdkManager
import sdk.ad.config.setting.model.UnitSetting

object SettingManager {
    fun unitSetting(key: String): UnitSetting? = SdkManager.getInstance().setting(key.removePrefix("unit_"))

    fun defaultSetting(): UnitSetting = SdkManager.getInstance().defaultSetting()
}
