/*
 * Calls LoginService and publishes every login outcome through one LiveData, where null means
 * failure. requestLogin calls login and routes the response to onLoginCallback, which publishes
 * success, publishes null on failure, or calls initUserInfo when the response needs a rebind.
 * initUserInfo calls setInitUserInfo and hands its response to onWupLoginResult, which marks the
 * earlier LoginResult successful only if the call returned true.
 */
package com.ai.fly.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.LoginRsp
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.overseaaccount.entity.AccountLoginResult
import io.reactivex.Observable
import wup.LoginResult
import analytics.Analytics
import tv.athena.core.axis.Axis

class LoginViewModel(application: Application) : BaseAndroidViewModel(application) {
    /**
     * Axis may have no LoginService, so every call on it is a safe call.
     */
    private val loginService: LoginService? = Axis.getService(LoginService::class.java)
    private val loginResultLiveData = MutableLiveData<LoginResult?>()
    /**
     * A null or false response publishes null. A true response sets success on the earlier result
     * and publishes it. Assigning value requires the main thread.
     */
    private fun onWupLoginResult(wupLoginResult: LoginResult, e: CallResult<*>) {
        val data: Any = e.data ?: run {
            loginResultLiveData.value = null
            return
        }
        if (data as Boolean) {
            wupLoginResult.success = true
            loginResultLiveData.value = wupLoginResult
        } else {
            loginResultLiveData.value = null
        }
    }

    private fun onLoginCallback(type: Int, accountLoginResult: AccountLoginResult, e: CallResult<*>) {
        // A null response is treated as a failure and tracked as "data null".
        val loginResult = e.data as LoginResult?
        if (loginResult == null) {
            loginResultLiveData.value = null
            trackLogin(false, type, "data null")
            return
        }
        // needsRebind is checked before success, so a rebind result is not tracked here even if
        // success is set.
        if (loginResult.needsRebind) {
            initUserInfo(type, accountLoginResult, loginResult, loginResult.loginRsp)
        } else if (loginResult.success) {
            loginResultLiveData.value = loginResult
            trackLogin(true, type, "")
        } else {
            loginResultLiveData.value = null
            trackLogin(false, type, "result=" + loginResult.code)
        }
    }

    /**
     * For example, trackLogin(false, 2, "result=3") sends "LoginFailed" with the value
     * "GOOGLE-result=3".
     */
    fun trackLogin(isSuccess: Boolean, type: Int, result: String) {
        Analytics.getInstance().onEvent(
                if (isSuccess) "LoginSuccess" else "LoginFailed",
                // Server login types: 1 is Facebook, otherwise Google
                if (type == 1) {
                    if (isSuccess) "FACEBOOK" else "FACEBOOK-$result"
                } else {
                    if (isSuccess) "GOOGLE" else "GOOGLE-$result"
                }
        )
    }

    fun initUserInfo(type: Int, accountLoginResult: AccountLoginResult, loginResult: LoginResult, loginRsp: LoginRsp?) {
        // The userId and accessToken come from the account SDK result rather than from the server
        // response.
        val deliverSubject = loginService?.setInitUserInfo(accountLoginResult.userId, accountLoginResult.accessToken, 1, loginRsp)
        newCall(deliverSubject) { e -> onWupLoginResult(loginResult, e) }
    }

    /**
     * 第三方授权登录后调用登陆接口
     */
    fun requestLogin(type: Int, result: String?, openId: String?, unionId: String? = null, accountLoginResult: AccountLoginResult) {
        // The Google path passes a null unionId.
        val loginCall: Observable<*>? = loginService?.login(type, result, openId, unionId)
        newCall(loginCall) { e -> onLoginCallback(type, accountLoginResult, e) }
    }

    /**
     * The mutable LiveData is returned directly, so callers could also post values to it.
     */
    fun getLoginResultLiveData(): MutableLiveData<LoginResult?> {
        return loginResultLiveData
    }
}
