/*
 * Contract for ads: server configuration is added as a string or a ServerADConfig, or cleared, and
 * ads are initialized with a Context. Then, per ad type, the service creates an AdSet, shows an ad
 * if allowed, checks eligibility or destroys it. It also reads the ad-tracking limit and the ad
 * id.
 */
package mt.service.ad

import ads.AdSet
import ads.AdShowListener
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep

/**
 * AD Service
 */
@Keep
interface IADService {

    fun addADConfig(serverADConfig: String)

    fun addADConfig(serverADConfig: ServerADConfig)

    fun clearADConfig()

    fun initializeAds(context: Context)

    fun createAdSet(adType: Int, activity: Activity?, container: ViewGroup?): AdSet?

    fun showADIfCould(adType: Int, activity: Activity?, container: ViewGroup?, showListener : AdShowListener?):Boolean

    fun canShowAD(adType: Int): Boolean

    fun limitAdTrack(context: Context): Boolean?

    fun adid(context: Context): String?

    fun destroyAd(adType: Int)

    companion object

}
