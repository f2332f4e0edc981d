/*
 * Wraps KeyboardUtil.showIME for the given activity and view as a function that ignores its
 * CoroutineScope.
 */
package tv.athena.util

import android.app.Activity
import android.view.View
import kotlinx.coroutines.CoroutineScope

internal class ShowImeDelayCallback(val activity: Activity, private val view: View) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        KeyboardUtil.showIME(activity, view)
    }
}
