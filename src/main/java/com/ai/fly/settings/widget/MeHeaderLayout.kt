/*
 * Inflates the header into itself and keeps the name view and the signed-out sibling in step with
 * the login state. It refreshes on attach and on each login or logout event, and is subscribed to
 * EventBus only while attached. The settings icon goes through SettingService, which receives the
 * Context only when it is an Activity.
 */
package com.ai.fly.settings.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import appevent.LoginSuccessEvent
import appevent.LogoutEvent
import com.ai.fly.login.LoginService
import com.ai.fly.settings.R
import com.ai.fly.settings.SettingService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis

/**
 * The top of the Me page: the signed-in user's name and the settings entry. While a user is signed
 * in, the page's signed-out layout (a sibling, meUnloginLayout) is hidden.
 */
class MeHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.me_header_layout, this)
        findViewById<View>(R.id.meSettingIv).setOnClickListener {
            Axis.getService(SettingService::class.java)?.gotoSetting(context as? Activity)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here and unregistering on detach means the bus holds the view only while it
        // is on screen. refresh runs at once because events sent before attach were missed.
        EventBus.getDefault().register(this)
        refresh()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginSuccessEvent) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) = refresh()

    private fun refresh() {
        val login = Axis.getService(LoginService::class.java)
        // profile stays null when signed out, so a single null check below drives both views.
        val profile = if (login?.isLogin() == true) login.getUserProfile() else null
        findViewById<TextView>(R.id.meUserNameTv).apply {
            text = profile?.tBase?.sNickname
            // INVISIBLE keeps the name's space in the layout, while the signed-out layout below
            // uses GONE.
            visibility = if (profile != null) View.VISIBLE else View.INVISIBLE
        }
        (parent as? View)?.findViewById<View>(R.id.meUnloginLayout)?.visibility = if (profile != null) View.GONE else View.VISIBLE
    }
}
