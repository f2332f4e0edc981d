/*
 * Runnable posted on its owner's handler that pauses the owner's player once it is playing.
 * Otherwise it retries after 100 ms, up to two more times. It reads and resets owner.tryTimes, so
 * owner must be set before the first run.
 */
package com.obdelia.luluchatchannel.player

import android.util.Log

class DelayPausePlayer : Runnable {
    lateinit var owner: PlayerAbnormalOperation
    override fun run() {
        Log.i(
            "PlayerAbnormalOperation",
            "delayPausePlayer try to call mPlayer.pausePlay(), try times:" + (owner.tryTimes + 1)
        )
        // Clears any pending copy of this runnable, so only the retry posted below stays queued.
        owner.handler?.removeCallbacks(this)
        if (!PlayerAbnormalOperation.isActivityValid(owner.activity)) {
            Log.i(
                "PlayerAbnormalOperation",
                "delayPausePlayer return because activity invalid"
            )
            return
        }
        if (owner.player != null && owner.player!!.isPlaying) {
            Log.i(
                "PlayerAbnormalOperation",
                "delayPausePlayer call mPlayer.pausePlay()"
            )
            owner.player!!.pausePlay()
            owner.tryTimes = 0
        } else {
            // A tryTimes of 0 or 1 schedules a retry. At 2 the counter resets and the runnable
            // gives up, so at most three attempts run per cycle.
            if (owner.tryTimes < 2) {
                owner.tryTimes++
                owner.handler?.postDelayed(this, 100)
            } else {
                owner.tryTimes = 0
            }
        }
    }
}
