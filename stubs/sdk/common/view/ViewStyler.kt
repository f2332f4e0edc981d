// Stand-in for the alrebex ad SDK's reward core: the close button as the unit's setting wants it.
package sdk.common.view

import android.view.View
import sdk.core.cache.db.entity.UnitSetting

object ViewStyler {
    fun style(view: View, setting: UnitSetting) = sdk.core.view.ViewStyler.styleCloseView(view, setting)
}
