// Stand-in for the alrebex ad SDK's bridge layer: the host app's icon and name.
package lib.core.app

import android.content.Context
import android.graphics.drawable.Drawable

object AppInfoUtil {
    fun getAppIcon(context: Context): Drawable = context.packageManager.getApplicationIcon(context.applicationInfo)

    fun getAppName(context: Context): CharSequence = context.packageManager.getApplicationLabel(context.applicationInfo)
}
