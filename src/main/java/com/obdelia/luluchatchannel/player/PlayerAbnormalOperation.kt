/*
 * Tracks player state for one activity: a background flag and up to three recently played resource
 * ids. handleBeginPlay records an id and reports the flag, while handleOnResume clears it. The
 * companion check and the tryTimes and handler fields are shared with DelayPausePlayer, which
 * reads them through its owner.
 */
package com.obdelia.luluchatchannel.player

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.util.Log
import com.yy.transvod.yyplayer.YYPlayerProtocol

class PlayerAbnormalOperation(
    val activity: Activity?,
    val player: YYPlayerProtocol?
) {
    companion object {
        //Activity合法性检查
        @SuppressLint("ObsoleteSdkInt")
        fun isActivityValid(activity: Activity?): Boolean {
            // An activity is invalid when it is null or finishing, or when it is destroyed on API
            // 17 or above, where isDestroyed exists.
            return !(activity == null || activity.isFinishing
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed)
        }
    }

    internal var tryTimes = 0
    internal var handler: Handler? = null
    // 是否处于后台
    private var mIsInBackground = false
    // 记录下播放过的Resource id
    private val playedResIds = ArrayList<Long>(3)
    // 记录开始播放的Resource id，返回是否处于后台
    fun handleBeginPlay(resId: Long): Boolean {
        Log.i(
            "PlayerAbnormalOperation",
            "handleBeginPlay mIsInBackground:$mIsInBackground" + ", resId:" + resId
        )
        // The oldest id is evicted first, even when resId is already stored, so the list never
        // holds more than three ids.
        if (playedResIds.size >= 3) {
            playedResIds.removeAt(0)
        }
        if (!playedResIds.contains(resId)) {
            playedResIds.add(resId)
        }
        return mIsInBackground
    }

    fun handleOnResume(resId: Long) {
        Log.i(
            "PlayerAbnormalOperation",
            "handleOnResume mIsInBackground:$mIsInBackground" + ", resId:" + resId
        )
        mIsInBackground = false
    }
}
