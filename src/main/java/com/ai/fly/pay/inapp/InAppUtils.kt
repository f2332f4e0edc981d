/*
 * Top-level helpers for the pay screens: fixed agreement URLs and web-view openers for them, an
 * analytics report on the outcome of a goods request, display text for subscription periods and
 * billing response codes, and a null-tolerant first-element helper.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import com.ai.fly.pay.R
import com.android.billingclient.api.BillingClient
import com.dralavo.arch.viewmodel.Event
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.webview.WebViewService
import java.util.Locale
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils
import analytics.Analytics

fun privacyPolicyUrl(): String {
    return "https://cdn.example/agreement/PrivacyPolicy.htm"
}

fun userAgreementUrl(): String {
    return "https://cdn.example/agreement/UserAgreement.html"
}

fun checkGoodsResult(result: Event<GoodsResponse>?, bizType: String) {
    // Uses the server's code when a response exists, -122 when no event was delivered, and -121
    // when the event carries no response.
    val code = result?.result?.code ?: if (result == null) -122 else -121
    val payConfList = result?.result?.data?.payConfigs
    // The && true does not change the result: only a null list reports true, while an empty list
    // reports false.
    val isConfEmpty = payConfList == null && true

    val extras = HashMap<String, String>()
    extras["net_available"] = NetworkUtils.isNetworkAvailable(RuntimeContext.getContext()).toString()
    extras["code"] = code.toString()
    extras["pay_conf_null"] = isConfEmpty.toString()
    extras["biz"] = bizType
    Analytics.getInstance().reportEvent("SubscribeVFlyServer", "", extras)
}

fun openSubPrivacy(activity: Activity?) {
    activity?.let {
        // Does nothing for a null activity or a missing WebViewService; the title may be null if
        // no context is available.
        val title = RuntimeContext.getContext()?.getString(R.string.pay_terms_use)
        val targetUrl = userAgreementUrl()
        Axis.getService(WebViewService::class.java)?.gotoWebView(it, title, targetUrl)
    }
}

fun openPrivacy(activity: Activity?) {
    activity?.let {
        val title = RuntimeContext.getContext()?.getString(R.string.pay_privacy_policy)
        val targetUrl = privacyPolicyUrl()
        Axis.getService(WebViewService::class.java)?.gotoWebView(it, title, targetUrl)
    }
}

fun formatPrice(period: String?, price: String?): String {
    // Period codes are ISO 8601 durations: ("P1M", "$4.99") gives "1 Month：$4.99", an unlisted
    // period such as "P2W" gives "", and a null price prints as "null".
    return when (period) {
        "P1W" -> String.format(Locale.US, "1 Week：%s", price)
        "P4W" -> String.format(Locale.US, "4 Week：%s", price)
        "P1M" -> String.format(Locale.US, "1 Month：%s", price)
        "P3M" -> String.format(Locale.US, "3 Month：%s", price)
        "P6M" -> String.format(Locale.US, "6 Month：%s", price)
        "P1Y" -> String.format(Locale.US, "1 Year：%s", price)
        else -> ""
    }
}

fun getBillingErrorMessage(responseCode: Int?): String {
    return when (responseCode) {
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Not support"

        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Play Store service is not connected now"

        BillingClient.BillingResponseCode.OK -> "Success"

        BillingClient.BillingResponseCode.USER_CANCELED -> "Canceled"

        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Network connection is down"

        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Sign in to Google play store Or Update your Google play store"

        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Requested product is not available for purchase"

        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Developer error"

        BillingClient.BillingResponseCode.ERROR -> "Fatal error"

        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Failure to purchase since item is already owned"

        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned"

        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "Request timeout，check your network"
        else -> "Unknown Fail($responseCode)"
    }
}

/**
 * Returns "" for both a null list and an empty one.
 */
fun List<String>?.firstOrEmpty(): String {
    return this?.firstOrNull() ?: ""
}
