package com.bi.musicstore.music

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.ui.MusicStoreActivity

/**
 * Entry of the music store: the host sets its services factory, opens the store for a result and
 * reads the picked music back from the result Intent.
 */
object MusicStoreAPI {

    enum class PlayState { NORMAL, PLAY, STOP }

    enum class DownLoadState { NORMAL, DOWNLOADING, FINISH, ERROR }

    enum class PreparedState { NORMAL, PREPARING, ERROR }

    /** The picked music, its clip start (ms, -1 when absent) and its record duration (s, -1 when absent). */
    class MSResultWrapper(val musicItem: MusicItem, val startTime: Int, val recordDuration: Int)

    @JvmStatic
    fun setServiceFactory(factoryClass: Class<out IMsServicesFactory>?) {
        MSServices.setFactory(factoryClass)
    }

    @JvmStatic
    fun startActivityForResult(fragment: Fragment, option: MSLaunchOption, requestCode: Int) {
        MSServices.launchOption = option
        fragment.startActivityForResult(Intent(fragment.requireContext(), MusicStoreActivity::class.java), requestCode)
    }

    @JvmStatic
    fun startActivityForResult(activity: Activity, option: MSLaunchOption, requestCode: Int) {
        MSServices.launchOption = option
        activity.startActivityForResult(Intent(activity, MusicStoreActivity::class.java), requestCode)
    }

    /** Null when the Intent carries no picked music. */
    @JvmStatic
    fun parseActivityResult(requestCode: Int, data: Intent?): MSResultWrapper? {
        val item = data?.getParcelableExtra<MusicItem>("music_info") ?: return null
        return MSResultWrapper(item, data.getIntExtra("music_start_time", -1),
                data.getIntExtra("music_record_duration", -1))
    }
}
