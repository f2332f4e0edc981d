/*
 * Contract for opening the privacy policy, terms of service and subscription policy pages from an
 * Activity, each given its own URL.
 */
package mt.service.abtest

import android.app.Activity
import androidx.annotation.Keep

/**
 * 用户协议接口
 */
@Keep
interface IUserAgreementService {

    fun gotoPrivacyPolicy(activity: Activity, privacyPolicyUrl: String)

    fun gotoTermsOfService(activity: Activity, termsOfServiceUrl: String)

    fun gotoSubcriptionPolicy(activity: Activity, subcriptionPolicyUrl: String)

}
