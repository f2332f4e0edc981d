// Stand-in for the alrebex ad SDK's core: the close button as the unit's setting wants it.
package sdk.core.view

import android.view.View
import sdk.core.ad.data.model.UnitSetting

object ViewStyler {
    /** Hidden for the setting's delay in seconds (never for -1, none for position 0), then shown. */
    fun styleCloseView(view: View, setting: UnitSetting) {
        view.visibility = View.INVISIBLE
        if (setting.closePosition == 0 || setting.showDelay < 0) return
        view.postDelayed({ view.visibility = View.VISIBLE }, setting.showDelay * 1000L)
    }
}
