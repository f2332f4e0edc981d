/*
 * A variant of overlay request that judges permission only by whether the probe dialog can show.
 */
package tv.athena.util.permissions.overlay

import androidx.fragment.app.FragmentActivity

class WindowOverlayRequest : OverlayPermissionRequest() {

    lateinit var activity: FragmentActivity

    override fun isOverlayGranted(): Boolean {
        return canDisplayOverlay(activity)
    }
}
