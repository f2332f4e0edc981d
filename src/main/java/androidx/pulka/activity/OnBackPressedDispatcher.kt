package androidx.pulka.activity

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.LifecycleOwner

/**
 * Creates an [OnBackPressedCallback] that calls [onBackPressed] and adds it to this
 * [OnBackPressedDispatcher], bound to [owner] if one is given.
 */
fun OnBackPressedDispatcher.addCallback(
        owner: LifecycleOwner? = null,
        enabled: Boolean = true,
        onBackPressed: (OnBackPressedCallback) -> Unit
): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() = onBackPressed(this)
    }
    if (owner == null) addCallback(callback) else addCallback(owner, callback)
    return callback
}
