/*
 * Shows a login screen where the Facebook or Google button starts third-party authorization
 * through AccountManager, and AccountManager reports the outcome back through loginListener.
 * loginListener is added in initListener and removed in onDestroy, and onActivityResult passes
 * results on to AccountManager. A successful authorization shows the loading view and sends the
 * auth code and openId to LoginViewModel.requestLogin. The view model publishes the server result
 * through LiveData, and handleLoginResult either closes the screen or shows an error toast.
 * initListener also turns part of the privacy text into a link to the privacy policy.
 */
package com.ai.fly.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.commonutil.util.ErrorLogger
import com.dralavo.log.Logger2
import com.dralavo.overseaaccount.AccountLoginListener
import com.dralavo.overseaaccount.AccountManager
import com.dralavo.overseaaccount.entity.AccountLoginResult
import com.dralavo.webview.WebViewService
import api.ExposedApi
import toast.Toaster
import auth.LoginProvider
import wup.LoginResult
import analytics.Analytics
import tv.athena.core.axis.Axis

class LoginActivity : BizBaseActivity(), View.OnClickListener {
    /**
     * Each view is looked up by findViewById on first access, so none may be touched before the
     * activity's layout is set.
     */
    private val mBtnFacebookLayout by lazy { findViewById<View>(R.id.mBtnFacebookLayout) }
    private val mBtnGoogleLayout by lazy { findViewById<View>(R.id.mBtnGoogleLayout) }
    private val mBtnCloseIv by lazy { findViewById<View>(R.id.mBtnCloseIv) }
    private val mLoginUserPrivacyTv by lazy { findViewById<TextView>(R.id.mLoginUserPrivacyTv) }
    /**
     * This is assigned in initListener, and handleThirdPartyResult dereferences it, so a
     * successful authorization must not be delivered before initListener has run.
     */
    lateinit var loginViewModel: LoginViewModel
    /**
     * The listener is kept as one instance in a field so that onDestroy removes the same object it
     * registered.
     */
    val loginListener = AccountLoginListener { provider, result -> handleThirdPartyResult(provider, result) }
    /**
     * This is the LiveData observer. A null value means failure, and every path hides the loading
     * view that handleThirdPartyResult showed.
     */
    private fun handleLoginResult(loginResult: LoginResult?) {
        hideLoadingView()
        when {
            loginResult?.success == true -> {
                Toaster.showSuccess(R.string.login_success_tips)
                finish()
            }
            loginResult != null -> {
                ErrorLogger.log("msg = " + loginResult.message)
                Toaster.showError(R.string.login_failed_tips)
            }
            else -> {
                Toaster.showError(R.string.login_failed_tips)
            }
        }
    }

    /**
     * A null result or null code falls into the failure branch. For example, with a null result,
     * loginType is not 5, so the event value becomes "GOOGLE-null".
     */
    private fun handleThirdPartyResult(provider: LoginProvider?, result: AccountLoginResult?) {
        val code = result?.resultCode
        when (code ?: AccountLoginResult.ResultCode.FAIL) {
            AccountLoginResult.ResultCode.SUCCESS -> {
                // On SUCCESS, a loginType other than 5 or 6 does nothing.
                val loginType = result?.loginType
                // Third-party login types: 6 is Google, 5 is Facebook
                if (loginType == 6) {
                    Analytics.getInstance().onEvent("LoginThirdSuccess", "GOOGLE")
                    showLoadingView()
                    // Google is sent as server type 2 with no unionId. The loading view stays up
                    // until handleLoginResult hides it.
                    loginViewModel.requestLogin(2, result!!.authCode, result.openId, null, result)
                } else if (loginType == 5) {
                    Analytics.getInstance().onEvent("LoginThirdSuccess", "FACEBOOK")
                    val account = result!!.account
                    showLoadingView()
                    // Facebook is sent as server type 1, and it also passes the account's unionId
                    // when there is one.
                    loginViewModel.requestLogin(
                            1, result.authCode, result.openId, account?.unionId, result)
                }
            }
            AccountLoginResult.ResultCode.CANCEL -> {
                hideLoadingView()
                Toaster.showError(R.string.login_third_auth_cancel)
                Analytics.getInstance().onEvent("LoginThirdCancel",
                        if (result?.loginType == 5) "FACEBOOK" else "GOOGLE")
            }
            else -> {
                hideLoadingView()
                Toaster.showError(R.string.login_third_auth_fail)
                Analytics.getInstance().onEvent("LoginThirdFailed",
                        if (result?.loginType == 5) "FACEBOOK-${result!!.errorMessage}"
                        else "GOOGLE-" + result?.errorMessage)
                Logger2.error("Login", "login error: ${result?.errorMessage}")
            }
        }
    }

    /**
     * Only types 5 and 6 start authorization; any other value is ignored.
     */
    fun startThirdPartyLogin(type: Int) {
        when (type) {
            5, 6 -> startAuth(type)
        }
    }

    /**
     * The fade transition is applied on every close, including the one after a successful login.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
    }

    override fun getLayoutId() = R.layout.login_activity

    /**
     * A new LoginProvider is built for each attempt and tagged with this activity's hashCode as
     * its caller id.
     */
    fun startAuth(type: Int) {
        val provider = LoginProvider()
        provider.setLoginType(type)
        provider.setCallerId(hashCode())
        AccountManager.getInstance().login(this, provider)
    }

    companion object {
        @ExposedApi
        fun start(activity: Activity?, from: String?) {
            val intent = Intent(activity, LoginActivity::class.java).apply {
                // initData reads the "ext_from" extra back for analytics.
                putExtra("ext_from", from)
            }
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
        }
    }

    public override fun initData(savedInstanceState: Bundle?) {
        // When the extra is missing, an empty string is logged.
        Analytics.getInstance().onEvent("LoginFrom", intent.getStringExtra("ext_from") ?: "")
    }

    @Suppress("DEPRECATION")
    override fun initListener() {
        mBtnFacebookLayout.setOnClickListener(this)
        mBtnGoogleLayout.setOnClickListener(this)
        mBtnCloseIv.setOnClickListener(this)
        AccountManager.getInstance().addLoginListener(loginListener)
        // The view model is scoped to this activity and observed with the activity as the
        // lifecycle owner, so results are delivered only while the activity is active.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            getLoginResultLiveData().observe(this@LoginActivity, Observer { handleLoginResult(it) })
        }
        // The link covers the first occurrence of login_privacy_tips1 inside login_privacy_tips.
        // For example, an 8-character substring found at index 10 gives a span from 10 to 18, and
        // the end is clamped to the text length.
        var text = resources.getString(R.string.login_privacy_tips)
        val localText = resources.getString(R.string.login_privacy_tips1)
        val ss = SpannableString(text)
        val indexStart = text.indexOf(localText)
        var indexEnd = indexStart + localText.length
        indexEnd = if (indexEnd > text.length) {
            text.length
        } else {
            indexEnd
        }
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                // If no WebViewService is registered, tapping the link does nothing.
                Axis.getService(WebViewService::class.java)?.let{
                    it.toPrivacyPolicy(this@LoginActivity, resources?.getString(R.string.privacy_url_login))

                }

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link colour is fixed, and the underline is turned off.
                ds.color = Color.parseColor("#FF6C1D")
                ds.isUnderlineText = false
            }
        }, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mLoginUserPrivacyTv.text = ss
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        mLoginUserPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
        mLoginUserPrivacyTv.setHintTextColor(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to AccountManager without filtering by requestCode.
        AccountManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    public override fun onClick(v: View?) {
        // The clicked view is matched by identity against the lazily looked-up views.
        when (v) {
            mBtnFacebookLayout -> {
                startThirdPartyLogin(5)
                Analytics.getInstance().onEvent("LoginBtnClick", "FACEBOOK")
            }
            mBtnGoogleLayout -> {
                startThirdPartyLogin(6)
                Analytics.getInstance().onEvent("LoginBtnClick", "GOOGLE")
            }
            mBtnCloseIv -> {
                try {
                    // The close button goes through onBackPressed, so it behaves like the back
                    // key.
                    onBackPressed()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removal pairs with addLoginListener in initListener and stops callbacks to this
        // destroyed activity.
        AccountManager.getInstance().removeLoginListener(loginListener)
    }

    override fun requestActivityFeature(): Int {
        return 192
    }
}
