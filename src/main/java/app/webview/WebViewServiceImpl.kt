/*
 * Registers the app's web view service. It opens URLs in an external browser or in the in-app web
 * view activity, and it resolves the privacy policy and terms pages. Context-based entry points
 * first unwrap the context to an activity, then open the in-app web view with a localized title.
 */
package app.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.ai.fly.pay.PayService
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.webview.CommonWebViewActivity
import com.dralavo.webview.R
import com.dralavo.webview.WebViewService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = WebViewService::class)
class WebViewServiceImpl : WebViewService {

    /**
     * Follows the ContextWrapper chain through baseContext until it finds an activity. If none is
     * found, the final cast throws ClassCastException.
     */
    fun findActivity(context: Context): Activity {

        if (context is Activity) {
            return context
        }

        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }

        return context as Activity
    }

    /**
     * Any failure, such as no app handling the intent or Uri.parse rejecting a null URL, falls
     * back to the in-app web view with an empty title.
     */
    override fun gotoBrowser(activity: Activity, url: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            gotoWebView(activity, "", url ?: "")
            e.printStackTrace()
        }
    }

    override fun gotoWebView(activity: Activity, title: String, url: String) {
        val intent = Intent(activity, CommonWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        activity.startActivity(intent)
    }

    override fun toPrivacyPolicy(context: Context, defaultUrl: String) {
        // A stored URL overrides the default; a null or empty stored value uses defaultUrl.
        val privacyUrl: String = PrefsUtil.getString(R.string.pre_key_privacy_url).let {
            if (it.isNullOrEmpty()) defaultUrl else it
        }

        findActivity(context).let {
            gotoWebView(it, context.getString(R.string.privacy_policy), privacyUrl)
        }
    }

    override fun toTermsOfUse(context: Context) {
        findActivity(context).let {
            // The terms URL is empty when the pay service is unavailable.
            gotoWebView(it, context.getString(R.string.terms_use), Axis.getService(PayService::class.java)?.termsUrl.orEmpty())
        }
    }

}
