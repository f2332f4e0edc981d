/*
 * Shows a screen push message over the lock screen. start packs the message into the launch
 * intent. onCreate makes the window visible above the keyguard, asks for the keyguard to be
 * dismissed and uses the wallpaper as the background. It then hands off to initData, which reads
 * the message back, reports it shown and places the fragment that matches its style. The fragment
 * transaction runs only on a fresh launch, and a missing message finishes the activity.
 */
package com.midaza.push.lockscreen

import android.Manifest
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import app.log2.Logger
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.material.ScreenMaterialFragment
import com.midaza.push.lockscreen.pictext.ScreenPicTextFragment
import com.midaza.push.lockscreen.video.ScreenVideoFragment
import analytics.Analytics

class ScreenPushActivity : AppCompatActivity() {
    /**
     * Set only by initData from the launch extras; it stays null if the extra is absent.
     */
    var pushMsg: ScreenPushMsg? = null
        private set

    /**
     * Reports through both the push SDK upload and the host listener; both accept a null message.
     */
    fun reportPushShown() {
        reportPushShow(pushMsg)
        notifyPushShown(pushMsg)
    }

    fun initData(savedInstanceState: Bundle?) {
        // Reads the extra stored under the same key by start.
        pushMsg = intent?.extras?.getSerializable("ext_push_msg") as ScreenPushMsg?
        if (savedInstanceState == null) reportPushShown()

        // The local copy lets the compiler smart-cast the mutable property to non-null.
        val pushMsg = pushMsg
        if (pushMsg != null) {
            // Only on a fresh launch; after recreation the fragment manager restores the earlier
            // fragment. An unknown style yields null and leaves contentFl empty while the activity
            // stays open.
            if (savedInstanceState == null) createFragment(pushMsg)?.let {
                // commitAllowingStateLoss lets the commit go ahead even after state was saved,
                // accepting that this change may be lost on restore.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.contentFl, it, (it.javaClass.name))
                    .commitAllowingStateLoss()
            }
        } else {
            finish()
        }
    }

    /**
     * Maps styleType by exact, case-sensitive match; any other value returns null.
     */
    fun createFragment(pushMsg: ScreenPushMsg): Fragment? {
        return when (pushMsg.styleType) {
            "material" -> ScreenMaterialFragment.newInstance(pushMsg)
            "picText" -> ScreenPicTextFragment.newInstance(pushMsg)
            "video" -> ScreenVideoFragment.newInstance(pushMsg)
            else -> null
        }
    }

    fun isPermissionGranted(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_push)
        Logger.info("ScreenPushActivity", "whs ScreenPushActivity onCreate")
        // API 27 and later use the activity methods, while older versions use the equivalent
        // window flags. With a secure lock, the dismiss request still needs the user to
        // authenticate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            //将此属性设置为true ,可以在keyguard还在的情况下，直接显示activity
            setShowWhenLocked(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }

        // On any failure the window falls back to the fully transparent color 0, and the
        // write-storage permission state is logged and sent as an analytics event.
        try {
            val wallpaperManager = WallpaperManager.getInstance(this)
            val wallpaperDrawable = wallpaperManager.drawable//桌面背景
            window.setBackgroundDrawable(wallpaperDrawable)//作为窗口的背景
        } catch (e: Exception) {
            window.setBackgroundDrawable(ColorDrawable(0))
            Logger.info(
                "ScreenPushActivity",
                "whs writeExtStorage:${isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)}"
            )
            Analytics.getInstance()
                .reportEvent(
                    "ScreenPushBgSetFail",
                    "writeExtStorage:${isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)}"
                )
        }
        // Runs after setContentView, so the contentFl container exists when the fragment replace
        // executes.
        initData(savedInstanceState)
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers holding a non-activity context, such as the push
         * handlers, start this activity.
         */
        fun start(context: Context, pushMsg: ScreenPushMsg) {
            val data = Bundle()
            data.putSerializable("ext_push_msg", pushMsg)
            context.startActivity(Intent(context, ScreenPushActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(data))
        }
    }
}
