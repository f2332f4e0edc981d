package androidx.modyolo.activity

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.LifecycleOwner

/**
 * Creates an [OnBackPressedCallback] that calls [onBackPressed] and adds it to this
 * [OnBackPressedDispatcher].
 *
 * @param owner The LifecycleOwner the callback is added with. If no LifecycleOwner is provided,
 * the callback is added without a lifecycle.
 * @param enabled The default enabled state for the callback.
 * @param onBackPressed Callback to be called when handling the system back button
 */
public fun OnBackPressedDispatcher.addCallback(
    owner: LifecycleOwner? = null,
    enabled: Boolean = true,
    onBackPressed: OnBackPressedCallback.() -> Unit
): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
    if (owner != null) {
        addCallback(owner, callback)
    } else {
        addCallback(callback)
    }
    return callback
}
