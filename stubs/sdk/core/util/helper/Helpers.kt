// Stand-in for the alrebex ad SDK's core: view visibility checks and conditional runs.
package sdk.core.util.helper

import android.graphics.Rect
import android.view.View

/** Whether at least [ratio] of the view's area is visible on screen. */
fun isVisibleOverRatio(view: View, ratio: Float): Boolean {
    val rect = Rect()
    val area = view.width.toLong() * view.height
    return area > 0 && view.getGlobalVisibleRect(rect) && rect.width().toLong() * rect.height() >= ratio * area
}

fun isShownOnScreen(view: View): Boolean = view.isShown && view.windowVisibility == View.VISIBLE

inline fun runIfTrue(condition: Boolean, block: () -> Unit) {
    if (condition) block()
}

inline fun runIfFalse(condition: Boolean, block: () -> Unit) {
    if (!condition) block()
}
