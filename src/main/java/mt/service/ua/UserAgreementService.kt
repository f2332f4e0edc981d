/*
 * Opens the privacy policy, subscription policy or terms page in the registered IWebService web
 * view. Each goto method first checks through Axis that an IWebService implementation is found,
 * throwing if it is not. It then looks the service up again and opens the URL for its agreement
 * type with appName appended.
 */
package mt.service.ua

import android.app.Activity
import mt.service.abtest.IUserAgreementService
import mt.service.web.IWebService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = IUserAgreementService::class)
class UserAgreementService: IUserAgreementService {

    enum class UserAgreementType {
        PRIVACY_POLICY, SUBCRIPTION_POLICY, TERMS_OF_SERVICE
    }

    /**
     * Each URL ends in the query key n=, so appending appName supplies its value, for example the
     * terms URL plus Foo ends in terms.htm?n=Foo.
     */
    private val agreementUrls = mapOf(
        UserAgreementType.PRIVACY_POLICY to "https://static.example/app/admin/important/ios/policy.htm?n=",
        UserAgreementType.SUBCRIPTION_POLICY to "https://static.example/app/admin/important/ios/subcription_policy.htm?n=",
        UserAgreementType.TERMS_OF_SERVICE to "https://static.example/app/admin/important/ios/terms.htm?n="
    )

    /**
     * Throws a plain Exception when Axis returns null, so the !! lookups that follow fail with
     * this message rather than a null pointer error.
     */
    private fun ensureWebServiceAvailable() {
        Axis.getService(IWebService::class.java)?.apply {
            //do nothing
        } ?: throw Exception("the IWebService not found impl！please recheck！")
    }

    override fun gotoPrivacyPolicy(context: Activity, appName: String) {
        ensureWebServiceAvailable()
        Axis.getService(IWebService::class.java)!!.gotoWebView(
            context,
            agreementUrls[UserAgreementType.PRIVACY_POLICY] + appName
        )
    }

    override fun gotoSubcriptionPolicy(context: Activity, appName: String) {
        ensureWebServiceAvailable()
        Axis.getService(IWebService::class.java)!!.gotoWebView(
            context,
            agreementUrls[UserAgreementType.SUBCRIPTION_POLICY] + appName
        )
    }

    override fun gotoTermsOfService(context: Activity, appName: String) {
        ensureWebServiceAvailable()
        Axis.getService(IWebService::class.java)!!.gotoWebView(
            context,
            agreementUrls[UserAgreementType.TERMS_OF_SERVICE] + appName
        )
    }
}
