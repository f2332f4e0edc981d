/*
 * Base activity for the music store screens. onCreate sets a title-less window and the theme from
 * MSServices before the superclass builds the window, and onDestroy stops the shared
 * MSAudioPlayer. Subclasses close with returnResult, which packs the chosen MusicItem and optional
 * timing into an OK result for the screen that started them.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.gyf.immersionbar.ImmersionBar

/**
 * <p> 基类
 *
 */
@Suppress("DEPRECATION")
open class MSBaseActivity : AppCompatActivity() {

    private var immersionBar: ImmersionBar? = null

    private fun initStatusBar() {
        immersionBar = ImmersionBar.with(this)
                .apply {
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    flymeOSStatusBarFontColor(R.color.music_store_color_666)
                    statusBarColor(R.color.music_store_white)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        statusBarColor(R.color.music_store_status_bar_half_transparent)
                    }
                    init()
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is set, so this runs ahead of
        // super.onCreate and any setContentView call in subclasses.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setTheme comes before super.onCreate so the theme is already in place when the
        // superclass sets up the window and decor.
        setTheme(MSServices.getThemeRes())
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every subclass stops the shared MSAudioPlayer when destroyed, even if another screen is
        // still open.
        // ImmersionBar 3.x lets go of the activity by itself when it is destroyed.
        MSAudioPlayer.stop()
    }

    /**
     * Negative startTime or recordDuration leaves that extra out. For example, startTime = -1 and
     * recordDuration = 15000 put only music_info and music_record_duration in the Intent, so a
     * caller reading music_start_time gets its own default.
     */
    fun returnResult(music: MusicItem, startTime: Int, recordDuration: Int) {
        val result = Intent()
        result.putExtra("music_info", music)
        if (startTime >= 0)
            result.putExtra("music_start_time", startTime)
        if (recordDuration >= 0)
            result.putExtra("music_record_duration", recordDuration)
        // setResult has to come before finish so that the OK result goes back with the closing
        // activity.
        setResult(Activity.RESULT_OK, result)
        finish()
    }

}
