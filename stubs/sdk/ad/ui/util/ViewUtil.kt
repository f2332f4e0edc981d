// Stand-in for the alrebex ad SDK's banner core: whether a view is shown in a visible window.
package sdk.ad.ui.util

import android.view.View

object ViewUtil {
    fun isShown(view: View): Boolean = view.isShown && view.windowVisibility == View.VISIBLE
}
