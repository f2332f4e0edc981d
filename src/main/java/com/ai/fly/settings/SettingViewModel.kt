/*
 * Wraps the login service for the settings screen. It reports whether a user is logged in, starts
 * logout, and logs the server message from the logout result.
 */
package com.ai.fly.settings

import android.app.Application
import android.util.Log
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.login.LoginService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import tv.athena.core.axis.Axis

class SettingViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Looked up once, when the view model is built. If it is null, isLoggedIn reports false.
     */
    @JvmField
    val loginService: LoginService? = Axis.getService(LoginService::class.java)

    fun isLoggedIn() = loginService?.isLogin() ?: false

    fun logout() {
        val call = loginService?.logout()
        // The call is handed to newCall with onLogoutResult as the handler, and that handler only
        // logs the response message.
        newCall(call, { onLogoutResult(it) })
    }

    companion object {
        private fun onLogoutResult(event: CallResult<LogoutRsp>?) {
            val info = event?.result
            Log.d("Setting", "Logout result: ${info?.sMsg}")
        }
    }
}
