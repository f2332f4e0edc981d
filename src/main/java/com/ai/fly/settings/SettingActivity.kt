/*
 * Hosts SettingFragment in settingContainer. The fragment is added only on a fresh start, because
 * after recreation the fragment manager restores it.
 */
package com.ai.fly.settings

import android.os.Bundle
import com.ai.fly.biz.base.BizBaseActivity

/** The settings screen: holds [SettingFragment]. */
class SettingActivity : BizBaseActivity() {
    override fun getLayoutId(): Int = R.layout.setting_activity

    override fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settingContainer, SettingFragment.newInstance()).commitNow()
        }
    }
}
