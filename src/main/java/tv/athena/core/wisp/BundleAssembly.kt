/*
 * Fills an Activity's or Fragment's fields from its Bundle. It loads a companion class named after
 * the target's canonical name plus $$BundleBinder and calls its inject. The Bundle comes from the
 * Activity's intent extras, or from the arguments of a platform or androidx Fragment. Failures and
 * unsupported target types are only logged and never thrown to the caller.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.util.Log

object BundleAssembly {
    private const val TAG = "BundleAssembly"

    fun injectBundle(obj: Any) {
        if (obj is Activity || obj is Fragment || obj is androidx.fragment.app.Fragment) {
            try {
                // The binder class is generated next to the target class under this name
                val instance = Class.forName("${obj.javaClass.canonicalName}\$\$BundleBinder").newInstance()
                // A loaded class that does not implement BundleHandler is skipped without any log.
                if (instance is BundleHandler) {
                    var bundle: Bundle? = null
                    if (obj is Activity) {
                        bundle = obj.intent.extras
                    } else if (obj is Fragment) {
                        bundle = obj.arguments
                    } else if (obj is androidx.fragment.app.Fragment) {
                        bundle = obj.arguments
                    }
                    // With no extras or arguments there is nothing to inject, so the binder is
                    // never called.
                    if (bundle != null) {
                        instance.inject(bundle, obj)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "$obj inject Bundle fail, the reason is ${e.message}")
            }

        } else {
            Log.e(TAG, "$obj can't inject Bundle, because it isn't activity or fragment")
        }

    }

    interface BundleHandler {
        fun inject(bundle: Bundle, target: Any)
    }
}
