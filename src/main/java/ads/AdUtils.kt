/*
 * Gives Java callers a static way to the AdMob ids held by AdIdConfig.
 */
package ads

import app.ads.AdIdConfig
import com.ad.admob.GpAdIds

object AdUtils {
    @JvmStatic
    fun getAdmobIds(): GpAdIds? = AdIdConfig.getAdmobIds()
}
