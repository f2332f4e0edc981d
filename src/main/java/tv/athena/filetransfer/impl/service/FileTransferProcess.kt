/*
 * Bound Android service that receives file-transfer commands through a Messenger and hands each
 * one to a ServiceMessenger on the main looper. Callers of retain and release keep a count of
 * active users. The first retain takes a partial wake lock with a timeout and puts the service in
 * the foreground through ForegroundNotifier, and the release that brings the count back to zero
 * undoes both. onCreate builds the ServiceMessenger and wake lock before anything uses them. It
 * then starts a timer that pushes Config.timeoutMs to the reply messenger every two seconds until
 * onDestroy cancels it.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import app.config3.Config
import logging.debugDefault
import logging.info
import logging.warn
import java.util.Timer
import java.util.TimerTask
import keepalive.ProcessRetainer
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.util.ForegroundNotifier
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.filetransfer.impl.util.ServiceMessenger
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.ILogService

class FileTransferProcess : Service(), ProcessRetainer {
    /**
     * onBind returns this messenger's binder, so every Message a client sends arrives in
     * IncomingHandler.
     */
    val messenger = Messenger(IncomingHandler())
    private var serviceMessageManager: ServiceMessenger? = null
    private var foregroundHelper: ForegroundNotifier? = null
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Counts retain calls not yet matched by release. Only the steps from 0 to 1 and from 1 to 0
     * touch the wake lock and the foreground state; for example, retain, retain, release leaves
     * the count at 1 with both still held.
     */
    private var useCount = 0
    private var firstCreate = true
    private var configTimer: Timer? = null

    override fun retain() {
        useCount++
        if (useCount == 1) {
            try {
                // The timeout is 30 * 60 * 1000 = 1,800,000 ms, which limits how long the lock
                // stays held if release is never reached.
                wakeLock?.acquire(30 * 60 * 1000L)
                setForegroundState(true)
            } catch (e: Throwable) {
                debugDefault(TAG, "error ignore ${e.message}")
            }
        }
    }

    override fun release() {
        useCount--
        if (useCount == 0) {
            try {
                wakeLock?.release()
                setForegroundState(false)
            } catch (e: Throwable) {
                debugDefault(TAG, "error ignore ${e.message}")
            }
        }
    }

    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            info(TAG, "收到文件传输命令")
            serviceMessageManager?.handleRequest(msg)
        }
    }

    companion object {
        private const val TAG = "FileTransmissionService"
    }

    /**
     * Called from onCreate. It creates the ServiceMessenger and a partial wake lock tagged with
     * this class's canonical name, which retain and release later acquire and release.
     */
    private fun initResources() {
        serviceMessageManager = ServiceMessenger(this@FileTransferProcess)
        val powerManager =
            getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            FileTransferProcess::class.java.canonicalName
        )
    }

    private fun setForegroundState(foreground: Boolean) {
        if (foreground) {
            // The notifier is created on first use and reused for every later foreground change.
            if(foregroundHelper == null) {
                foregroundHelper = ForegroundNotifier(this)
            }
            foregroundHelper?.startForegroundService(ForegroundAssistService::class.java)
        } else {
            foregroundHelper?.stopForegroundService()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        info(TAG, "service bind:$intent")
        return messenger.binder
    }

    override fun onCreate() {
        info(TAG, "FileTransmissionService onCreate")
        HiidoRepoprt.initReporter()
        initResources()
        // firstCreate starts as true for each new instance, so this branch runs in the onCreate of
        // every instance.
        if(firstCreate) {
            setForegroundState(true)
            firstCreate = false
        }
        Axis.getService(IHttpService::class.java)?.getConfig()?.apply()
        Axis.getService(ILogService::class.java)?.config()?.apply()
        // stopForeground(true) takes this service out of the foreground and removes its
        // notification; retain goes back to the foreground when the use count rises to 1.
        stopForeground(true)
        configTimer = Timer()
        // With an initial delay of 0 and a period of 2000 ms, the first push happens at once and
        // then every two seconds, on the Timer's own thread rather than the main looper.
        configTimer?.schedule(object : TimerTask() {
            override fun run() {
                val bundle = Bundle()
                bundle.putInt("bundle_respond3", Config.timeoutMs)
                val message = Message.obtain()
                message.data = bundle
                try {
                    // If the manager or its replyMessenger is null, nothing is sent; a failed send
                    // is only logged as a warning.
                    serviceMessageManager?.replyMessenger?.send(message)
                } catch (e : Exception){
                    warn(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
                }
            }
        }, 0, 2000L)
    }

    override fun onDestroy() {
        // Cancelling ends the periodic send so the timer thread does not outlive the service.
        configTimer?.cancel()
        configTimer = null
        super.onDestroy()
    }

}
