/*
 * Subclasses DownloadService with a constructor argument of 0. The download manager comes from
 * f2.a.c, there is no scheduler, and the foreground notification hook throws instead of building
 * one.
 */
package com.alrebex.playercommon.exoplayer2.offline

import android.app.Notification
import f.f0.r.b.f2
import f.f0.r.b.a4.i_2
import f.f0.r.b.a4.o_2
import f.f0.r.b.c4.d_2

/**
 * A simple service for downloading media.
 */
class SimpleDownloadService : DownloadService(0) {

    /**
     * Passes this service to f2.a.c and returns that result as the manager.
     */
    override fun getDownloadManager(): o_2 {
        return f2.a.c(this)
    }

    override fun getScheduler(): d_2? {
        return null
    }

    /**
     * Any caller that asks for a foreground notification gets UnsupportedOperationException.
     */
    override fun getForegroundNotification(downloads: MutableList<i_2>, notMetRequirements: Int): Notification {
        throw UnsupportedOperationException()
    }
}
