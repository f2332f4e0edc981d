/*
 * Hooks into the host app for login state, login and feedback navigation, and music actions; the
 * store reaches it through MSServices.bizService, which may be null.
 */
package com.bi.musicstore.music

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * 业务Service, 提供一些和业务相关接口
 */
interface IBizService {
    fun isLogin(): Boolean

    // 跳转到登录页面
    fun gotoLoginPage(activity: Activity)

    // 反馈
    fun gotoFeedbackActivity(activity: Activity, musicItem: MusicItem)

    fun clickVideoToMusic(activity: FragmentActivity, option: MSLaunchOption?)

    fun onMusicStoreActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?)
}
