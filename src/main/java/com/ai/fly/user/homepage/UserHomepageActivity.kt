package com.ai.fly.user.homepage

import android.os.Bundle
import com.ai.fly.biz.base.BizBaseActivity

/** The page of another user (the feed's swipe to the author): [UserHomepageFragment] for the uid of the intent. */
class UserHomepageActivity : BizBaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val uid = intent.getLongExtra(UserVideoListFragment.KEY_UID, 0)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, UserHomepageFragment.newInstance(uid)).commitNow()
        }
    }
}
