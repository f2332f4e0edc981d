// Stand-in for the alrebex ad SDK's core: dp to pixels.
package sdk.core.ui.display

import android.content.Context

fun Context.dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
