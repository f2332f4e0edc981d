/*
 * Shows a lock-screen push above the keyguard. start() packs a ScreenPushMsg into an intent extra,
 * and initData reads it back and places the fragment chosen by its styleType into contentFl.
 * onCreate lets the window show while locked, asks to dismiss the keyguard, and uses the current
 * wallpaper as the window background. The show is reported and uploaded only on a fresh create,
 * and the upload's Disposable is kept so that onDestroy can dispose it.
 */
package com.ai.fly.push.lockscreen

import android.Manifest
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.ai.fly.base.LoadingView
import com.ai.fly.base.loading.DefaultLoadingView
import com.ai.fly.common.permission.PermissionBaseActivity
import com.ai.fly.push.R
import com.ai.fly.push.lockscreen.material.MaterialFragment
import com.ai.fly.push.lockscreen.pictext.PicTextFragment
import com.ai.fly.push.lockscreen.video.VideoFragment
import com.platform.data.statistics.report.StatReporter
import com.platform.log.DebugLog
import f.r.a.e_2
import io.reactivex.disposables.Disposable

internal class ScreenPushActivity : PermissionBaseActivity() {

    companion object {

        fun start(context: Context, pushMsg: ScreenPushMsg) {
            val intent = Intent(context, ScreenPushActivity::class.java)
            // NEW_TASK lets this start from a non-activity context such as a receiver or service,
            // which Android otherwise rejects.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The "ext_push_msg" key must match the one initData reads.
            intent.putExtra("ext_push_msg", pushMsg)
            context.startActivity(intent)
        }
    }

    private var pushMsg: ScreenPushMsg? = null

    fun getPushMsg() = pushMsg

    private var disposable: Disposable? = null

    /**
     * An unknown styleType, for example "banner", yields null, so initData adds no fragment.
     */
    private fun createFragment(msg: ScreenPushMsg): Fragment? {
        return when (msg.styleType) {
            ScreenPushMsg.STYLE_TYPE_PICTEXT -> PicTextFragment.newInstance(msg)
            ScreenPushMsg.STYLE_TYPE_VIDEO -> VideoFragment.newInstance(msg)
            ScreenPushMsg.STYLE_TYPE_MATERIAL -> MaterialFragment.newInstance(msg)
            else -> null
        }
    }

    override fun createLoadingView(): LoadingView {
        return DefaultLoadingView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_screen_push
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // If the extra is missing the cast gives null, and the else branch finishes the activity.
        pushMsg = intent.getSerializableExtra("ext_push_msg") as ScreenPushMsg?

        val msg = pushMsg
        if (msg != null) {
            val fragment = createFragment(msg)
            // On recreation (a non-null bundle) the fragment manager restores the previous
            // fragment, so a second one is not added.
            if (bundle == null) fragment?.run {
                val transaction = supportFragmentManager.beginTransaction()
                // The class name is used as the tag, so each style type has its own tag.
                transaction.replace(R.id.contentFl, this, this.javaClass.name)
                transaction.commit()
            }
        } else {
            finish()
        }
    }

    override fun initImmersionBar(immersionBar: e_2) {
        immersionBar.d(true)
        immersionBar.c(false)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        DebugLog.i("whs ScreenPushActivity onCreate")

        // From API 27 the activity methods are used in place of the window flags; on older
        // versions the else branch sets those flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)

            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            // 设置Activity显示在锁屏上方并解除锁屏
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        // Only a fresh launch reports the show, so a restore after rotation does not count it
        // twice.
        if (bundle == null) subscribe()

        // 设置背景
        try {
            //获取WallpaperManager实例
            val wallpaperManager = WallpaperManager.getInstance(this)
            //获取当前墙纸
            val wallpaperDrawable = wallpaperManager.drawable
            //将当前墙纸设为窗口背景
            window.setBackgroundDrawable(wallpaperDrawable)
        } catch (e: Exception) {
            // A fully transparent color (alpha 0) is used when reading the wallpaper throws.
            window.setBackgroundDrawable(ColorDrawable(0x00000000))
            DebugLog.i("whs writeExtStorage:" + isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            // 上报设置壁纸背景失败
            StatReporter.getInstance().onEvent(
                "ScreenPushBgSetFail",
                "writeExtStorage:" + isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the upload if it is still running, so it does not outlive the activity.
        disposable?.let { if (!it.isDisposed) it.dispose() }
    }

    private fun subscribe() {
        reportPushMsgShow(pushMsg)
        // The Disposable is stored for onDestroy, and pushMsg may still be null here.
        disposable = uploadPushMsgShow(pushMsg)
    }
}
