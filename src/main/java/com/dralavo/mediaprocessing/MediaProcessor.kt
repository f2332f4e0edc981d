/*
 * Wraps the account SDK singleton for the avatar picker. initAccount hands the config to the SDK,
 * and loginWithFacebook starts the SDK's login with a provider of login type 5. Results that reach
 * the hosting activity are passed to the SDK through onActivityResult, and the added listeners
 * hear from the SDK itself.
 */
package com.dralavo.mediaprocessing

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import auth.LoginProvider
import com.dralavo.overseaaccount.AccountLoginListener
import com.dralavo.overseaaccount.AccountManager
import com.dralavo.overseaaccount.config.AccountConfig

/** The avatar picker's sign-in: Facebook through the account SDK, and the report of a third-party avatar picked. */
class MediaProcessor private constructor() {

    fun initAccount(config: AccountConfig) = AccountManager.getInstance().init(config)

    fun loginWithFacebook(activity: Activity) =
        AccountManager.getInstance().login(activity, LoginProvider().apply { setLoginType(5) })

    fun addLoginListener(listener: AccountLoginListener) = AccountManager.getInstance().addLoginListener(listener)

    fun removeLoginListener(listener: AccountLoginListener) = AccountManager.getInstance().removeLoginListener(listener)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        AccountManager.getInstance().onActivityResult(requestCode, resultCode, data)

    /**
     * The login type is sent as its decimal string, so 5 is reported as "5".
     */
    fun onThirdAvatarSelected(loginType: Int) = Analytics.getInstance().onEvent("ThirdAvatarSelected", loginType.toString())

    companion object {
        // Created eagerly when the companion loads; each getInstance call returns this one object.
        private val instance = MediaProcessor()

        @JvmStatic
        fun getInstance(): MediaProcessor = instance
    }
}
