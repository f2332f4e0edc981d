/*
 * Shows the logged-out placeholder for the user home screen. A tap on its login button becomes a
 * login request tagged "ME" plus an analytics event.
 */
package com.ai.fly.biz.me.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import analytics.Analytics
import com.ai.fly.login.LoginService
import com.ai.fly.user.R
import tv.athena.core.axis.Axis

class UserHomeUnloginLayout : RelativeLayout, View.OnClickListener {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    /**
     * Every constructor calls this. The layout is inflated into this view itself, and the button
     * listener is attached once per instance.
     */
    fun initView() {
        inflate(context, R.layout.user_home_unlogin_layout, this)
        findViewById<TextView>(R.id.mEmptyBtnLogin).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if(v==findViewById<TextView>(R.id.mEmptyBtnLogin)){
            // The context is cast to Activity, so this view must be created with an Activity
            // context.
            Axis.getService(LoginService::class.java)?.gotoLogin(context as Activity,"ME")

            Analytics.getInstance().onEvent("MeLoginBtnClick")
        }
    }

}
