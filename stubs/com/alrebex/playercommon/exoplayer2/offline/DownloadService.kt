// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK: the base of a media download service (downloads nothing itself).
package com.alrebex.playercommon.exoplayer2.offline

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import f.f0.r.b.a4.i_2
import f.f0.r.b.a4.o_2
import f.f0.r.b.c4.d_2

abstract class DownloadService(private val foregroundNotificationId: Int) : Service() {
    abstract fun getDownloadManager(): o_2

    abstract fun getScheduler(): d_2?

    abstract fun getForegroundNotification(downloads: MutableList<i_2>, notMetRequirements: Int): Notification

    override fun onBind(intent: Intent?): IBinder? = null
}
