package com.ai.fly.user

import android.content.Context
import android.content.Intent
import com.ai.fly.user.homepage.UserHomepageActivity
import com.ai.fly.user.homepage.UserVideoListFragment
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = UserService::class)
class UserServiceImpl : UserService {
    override fun gotoUserHomepage(context: Context, uid: Long) {
        context.startActivity(Intent(context, UserHomepageActivity::class.java).putExtra(UserVideoListFragment.KEY_UID, uid))
    }

    /** No server route and no screen here keeps an unread count, so there is nothing to poll. */
    override fun startUnreadTimer() {}
}
