/*
 * Client-side half of a Messenger link to FileTransferProcess. It binds the service, sends
 * download, upload and control requests as Messages whose what code selects the action, and routes
 * replies back to callbacks kept per URL. Requests made before the connection arrives are reposted
 * on the main looper every 50 ms until serviceMessenger is set, so a bind (init) has to happen
 * first. Replies reach ReplyHandler on the main thread, and handleReply maps the bundle_respond3
 * code to onStart, onProgress, onSuccess, onFailure or onCanceled, dropping the callback once a
 * task ends. A service disconnect fails every registered callback and rebinds.
 */
package tv.athena.filetransfer.impl.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import app.config3.Config
import errors.TransferErrors
import java.util.concurrent.ConcurrentHashMap
import logging.error
import logging.errorWithThrowable
import logging.info
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.RuntimeInfo

internal object ClientMessageManager {
    private var TAG = "ClientMessageManager"

    /**
     * Set only when onServiceConnected delivers the binder and cleared on disconnect or unInit;
     * while it is null, sendOrDefer keeps deferring.
     */
    private var serviceMessenger: Messenger? = null

    /**
     * clientMessenger中接收消息的回调。
     */
    @SuppressLint("HandlerLeak")
    private class ReplyHandler : Handler(Looper.getMainLooper()) {

        /**
         * Bound to the main looper, so every callback below is invoked on the main thread.
         */
        override fun handleMessage(msg: Message) {
            msg?.let {
                handleReply(it)
            }
        }

    }

    /**
     * Calls back into sendOrDefer after the delay, so a request is reposted every 50 ms for as
     * long as the service is not connected.
     */
    private class DelayedSendTask(
        private val bundle: Bundle,
        private val what: Int
    ) : Runnable {
        override fun run() {
            sendOrDefer(bundle, what)
        }
    }

    /**
     * Sent as replyTo with every request; the service keeps the most recent one and sends all its
     * replies to it.
     */
    private var clientMessenger = Messenger(ReplyHandler())
    /**
     * Guards unbindService so it only runs after a bind; it becomes true when the bind is
     * requested, before the connection actually arrives.
     */
    private var isBound = false

    /**
     * Keyed by transfer URL, so a second transfer on the same URL replaces the earlier callback,
     * and replies for both reach only the newer one.
     */
    private val callbacks = ConcurrentHashMap<String, IFileTransferCallback?>()

    /**
     * In the code here it is only decremented on a Config.timeoutMs reply and reset to 0 by
     * cancelAll.
     */
    var pendingCount = 0

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            info(TAG, name.className)
            serviceMessenger = Messenger(service)
        }

        // When the service process is lost, cancelAll sends a timeout failure to every callback
        // and rebuilds the binding.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceMessenger = null
            cancelAll()
        }
    }

    /** Binds the transfer process; the client facade of IFileTransferService. */
    fun init() {
        // Calling it again while bound does nothing.
        if (!isBound) bindService()
    }

    fun unInit() {
        unbindService()
        // Cleared by hand because unbindService does not trigger onServiceDisconnected; later
        // requests then defer instead of using the old binder.
        serviceMessenger = null
    }

    fun download(info: DownloadInfo, callback: IFileTransferCallback?) {
        // With a null callback nothing is registered, so replies for that URL reach no one.
        callback?.let { callbacks[info.url] = it }
        sendOrDefer(Bundle().apply { putParcelable("download_info", info) }, 2001)
    }

    fun upload(info: UploadInfo, callback: IFileTransferCallback?) {
        callback?.let { callbacks[info.url] = it }
        sendOrDefer(Bundle().apply { putParcelable("upload_info", info) }, 2002)
    }

    /** Pauses (1003), resumes (1008) or cancels (1004) the task of [url]. */
    fun control(url: String, what: Int) {
        sendOrDefer(Bundle().apply { putString("url", url) }, what)
    }

    /**
     * Steps run in order: unbind, report a timeout failure to every registered callback, clear the
     * map, bind again, and reset pendingCount.
     */
    fun cancelAll() {
        unbindService()
        callbacks.keys.forEach {
            callbacks[it]?.onFailure(TransferErrors.DEFAULT.timeoutCode(), "filetransfer timeout exception!!!")
        }
        callbacks.clear()
        bindService()
        pendingCount = 0
    }

    private fun bindService() {
        val serviceIntent = Intent(RuntimeInfo.appContext, FileTransferProcess::class.java)
        serviceIntent.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
        serviceIntent.addCategory(Intent.CATEGORY_DEFAULT)
        RuntimeInfo.appContext?.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        isBound = true
    }

    private fun unbindService() {
        if (isBound) {
            RuntimeInfo.appContext?.unbindService(serviceConnection)
            isBound = false
        }
    }

    /**
     * Example: a download requested right after init finds serviceMessenger null, so it is posted
     * 50 ms later and retried the same way until onServiceConnected runs; once connected, a
     * request is sent at once.
     */
    fun sendOrDefer(bundle: Bundle, what: Int) {
        if (serviceMessenger == null) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(DelayedSendTask(bundle, what), 50)
        } else {
            sendMessage(bundle, what)
        }
    }

    /**
     * 向service发送消息的方法
     */
    private fun sendMessage(bundle: Bundle, what: Int) {
        error(TAG, "send msg to service")
        val clientMsg = Message.obtain()
        clientMsg.data = bundle
        clientMsg.what = what
        // replyTo is what lets the service answer; without it the service would store a null reply
        // target and its events would not be delivered.
        clientMsg.replyTo = clientMessenger
        try {
            // A RemoteException, for example from a dead service process, is only logged; the
            // request is lost and no callback is told.
            serviceMessenger?.send(clientMsg)
        } catch (e: RemoteException) {
            errorWithThrowable(TAG, "send error", e)
        }
    }

    /**
     * 处理reply消息的方法
     */
    private fun handleReply(msg: Message) {
        // Keys and value types mirror ServiceMessenger.sendResponse: bundle_respond1 is the URL,
        // and the event code in bundle_respond3 decides whether bundle_respond_msg is read as a
        // Boolean, an Int or a String.
        msg.data?.apply {
            val url = getString("bundle_respond1") ?: ""
            val respond3 = getInt("bundle_respond3")
            val callback = callbacks[url]
            when (respond3) {
                // Start is reported only when the flag is true, and the callback stays registered.
                1003 -> {
                    if (getBoolean("bundle_respond_msg")) {
                        callback?.onStart()
                    }
                }
                1004 -> {
                    if (getBoolean("bundle_respond_msg")) {
                        callback?.onCanceled()
                        callbacks.remove(url)
                    }
                }
                // Task creation: only a false flag is acted on, ending the task with a create
                // failure.
                1001 -> {
                    if (getBoolean("bundle_respond_msg").not()) {
                        callback?.onFailure(TransferErrors.DEFAULT.createFailedCode(), "传输任务创建失败！")
                        callbacks.remove(url)
                    }
                }
                // Codes 1007 and 1006 are terminal, so the callback is removed after it is
                // notified; a null message falls back to a default text.
                1007 -> {
                    callback?.onFailure(
                        TransferErrors.DEFAULT.transferFailedCode(),
                        getString("bundle_respond_msg")
                            ?: "文件传输失败！"
                    )
                    callbacks.remove(url)
                }
                1006 -> {
                    callback?.onSuccess(getString("bundle_respond_msg") ?: "")
                    callbacks.remove(url)
                }
                // Progress arrives as an Int and keeps the callback registered.
                1005 -> {
                    callback?.onProgress(getInt("bundle_respond_msg"))
                }
                // The service echoes a request whose code equals Config.timeoutMs, and that echo
                // only lowers pendingCount.
                Config.timeoutMs -> {
                    pendingCount--
                }
                else -> {
                }
            }
        }
    }

}
