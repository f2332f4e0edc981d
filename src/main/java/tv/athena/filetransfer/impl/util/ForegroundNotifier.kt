/*
 * Puts the hosting service into the foreground with a minimal notification whose id is the process
 * id. startForegroundService does this directly only below API 18. ForegroundServiceConnection
 * handles the bound-helper path: it puts both the ForegroundAssistService helper and the host into
 * the foreground with the same id and notification, then takes the helper out of the foreground
 * and unbinds.
 */
package tv.athena.filetransfer.impl.util

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Process
import logging.debug
import logging.info
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService

/**
 * 负责前台服务逻辑
 */
internal class ForegroundNotifier(
        targetService: Service
) {

    companion object {
        /**
         * Read once per process and used as the notification id, so every startForeground call
         * here shares that id.
         */
        val PID = Process.myPid()
    }

    private var service: Service? = targetService

    private var connection: ForegroundServiceConnection? = null

    /**
     * Returns null instead of throwing on any exception, so callers check for null before
     * startForeground. The notification sets only an icon resource id and a tap intent that starts
     * FileTransferProcess.
     */
    private fun buildNotification(id: Int): Notification? {
        try {
            val pendingIntent = PendingIntent.getService(service, 0,
                    Intent(service, FileTransferProcess::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            val builder =
                    Notification.Builder(service)
            // Notification.Builder.build() exists from API 16; older versions use the deprecated
            // notification getter.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder
                        .setSmallIcon(id)
                        .setContentIntent(pendingIntent)
                        .build()
            } else {
                builder
                        .setSmallIcon(id)
                        .setContentIntent(pendingIntent)
                        .notification
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun startForegroundService(serviceClass: Class<out ForegroundAssistService>?) {
        val notification = buildNotification(0)
        service?.let {
            // On API 18 and above this method never calls startForeground.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (notification != null) {
                    service?.startForeground(PID, buildNotification(0))
                }
            }
        }
    }

    fun stopForegroundService() {
        service?.let {
            // Passing true also removes the foreground notification.
            it.stopForeground(true)
        }
    }

    inner class ForegroundServiceConnection : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            debug("ServiceForegroundHelper", "onServiceDisconnected")
        }

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            info("ServiceForegroundHelper", "onServiceConnected")
            val service = (binder as ForegroundAssistService.LocalBinder).service
            val notification = buildNotification(10211211)
            if (notification != null) {
                service.startForeground(PID, notification)
                this@ForegroundNotifier.service?.startForeground(PID, notification)
            }
            // The helper leaves the foreground even when no notification could be built.
            service.stopForeground(true)
            this@ForegroundNotifier.service?.unbindService(connection)
            // Cleared after unbinding so the same connection is not unbound twice.
            connection = null
        }

    }
}
