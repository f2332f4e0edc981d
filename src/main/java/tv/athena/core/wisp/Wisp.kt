/*
 * Gives one typed entry point for bundle injection per supported target type, so other types
 * cannot be passed here. Each one passes straight through to BundleAssembly.injectBundle.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment

class Wisp {
    companion object {
        fun injectBundle(activity: Activity) {
            BundleAssembly.injectBundle(activity)
        }

        fun injectBundle(fragment: Fragment) {
            BundleAssembly.injectBundle(fragment)
        }

        fun injectBundle(fragment: androidx.fragment.app.Fragment) {
            BundleAssembly.injectBundle(fragment)
        }
    }

}
