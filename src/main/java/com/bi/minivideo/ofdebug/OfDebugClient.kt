/*
 * Keeps one TCP debug connection to a given host and turns the incoming text into parsed commands
 * for a single listener. connect hands the blocking connect to a fresh background HandlerThread.
 * Once connected, a separate ReadLoop thread splits the text on ';' and gives each piece to
 * OfDebugCmdParser, reporting results as event 3. When reading stops, cleanup is posted back to
 * the handler thread, which closes the socket, resets the state to 0 and ends that thread, so a
 * later connect is accepted again.
 */
package com.bi.minivideo.ofdebug

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.yy.mobile.util.log.MLog
import storage.StoragePaths
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset

object OfDebugClient {

    private val tag get() = OfDebugClient::class.java.simpleName

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    private var readThread: Thread? = null

    private var socket: Socket? = null
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null

    private var listener: ((event: OfDebugEvent) -> Unit)? = null

    private var parser: OfDebugCmdParser? = null

    // Socket states: 0 disconnected, 1 connecting, 2 connected
    @Volatile
    private var state = 0

    /**
     * Covers the gap between connect returning and connectSocket setting state 1 on the handler
     * thread, so a second connect in that window is refused.
     */
    @Volatile
    private var connectPending = false

    fun getListener() = listener

    fun getSocket() = socket

    fun getInputStream() = inputStream

    fun getParser() = parser

    fun getCurrentState() = state

    fun setListener(listener: ((event: OfDebugEvent) -> Unit)?) {
        this.listener = listener
    }

    private fun getState(): Int {
        return state
    }

    /**
     * Returns without notifying when the state is unchanged, so repeated setState(0) calls produce
     * a single event.
     */
    private fun setState(state: Int) {
        if (this.state == state) {
            return
        }

        this.state = state

        // Translate the socket state into the event code reported to the listener
        var listenerState = 0

        // The event codes swap 1 and 2: connecting (1) is reported as 2 and connected (2) as 1,
        // while 0 stays 0 and any other state reports 0.
        when (state) {
            1 -> {

                listenerState = 2

            }
            2 -> {

                listenerState = 1

            }
            0 -> {

                listenerState = 0

            }
        }

        listener?.apply {
            invoke(OfDebugEvent(listenerState))
        }

    }

    @Synchronized
    fun connect(ip: String) {

        if (getState() != 0 || connectPending) {

            MLog.warn(tag, "already connecting")
            return

        }

        // A new parser on each connect also resets its remembered game name.
        val targetEffectDir = "${StoragePaths.getRootDir()}/debug"

        parser = OfDebugCmdParser(targetEffectDir)

        MLog.info(tag, "start connect")

        // An earlier handler thread is asked to quit after its queued tasks, and each connect gets
        // its own thread and Handler.
        handlerThread?.quitSafely()
        handlerThread = HandlerThread("OfDebugClient", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread!!.start()

        handler = Handler(handlerThread!!.looper)

        connectPending = true
        handler!!.post {
            try {
                connectSocket(ip)
            } finally {
                connectPending = false
            }
        }

    }

    /**
     * Runs on the handler thread, so the name lookup and the connect, which waits up to 5000 ms,
     * do not block the caller of connect.
     */
    private fun connectSocket(ip: String) {

        setState(1)

        socket = Socket()

        try {

            val inetAddress = InetAddress.getByName(ip)
            val socketAddress = InetSocketAddress(inetAddress, 61888)
            socket!!.connect(socketAddress, 5000)

        } catch (ste: SocketTimeoutException) {

            MLog.error(tag, "connect timeout", ste)

        } catch (ie: IOException) {

            MLog.error(tag, "connect failed", ie)

        }


        // Connect errors above are only logged, so success is decided here by isConnected, and
        // both failure branches report state 0 and close the socket.
        if (socket!!.isConnected) {

            try {

                outputStream = socket!!.getOutputStream()
                inputStream = socket!!.getInputStream()

                MLog.info(tag, "connected")
                setState(2)

                // Reading blocks, so it gets its own thread, which leaves the handler thread free
                // to run the cleanup that ReadLoop posts when it ends.
                readThread = Thread(ReadLoop())
                readThread!!.start()

            } catch (ie: IOException) {

                MLog.error(tag, "error when get streams", ie)
                setState(0)

                try {

                    socket!!.close()

                } catch (ioe: IOException) {

                    MLog.error(tag, "error when close socket", ioe)

                }

            }

        } else {

            MLog.warn(tag, "connect failed")
            setState(0)

            try {

                socket!!.close()

            } catch (ie: IOException) {

                MLog.error(tag, "error when close socket", ie)

            }

        }

    }

    private class ReadLoop : Runnable {

        override fun run() {

            if (getCurrentState() != 2) {

                if (getSocket()!!.isConnected) {

                    MLog.warn(tag, "not connected")

                    return

                }
            }

            try {

                // Reads up to 65536 chars (4096 * 16) at a time.
                val buffer = CharArray(4096 * 16)
                // read fills up to the buffer length with decoded UTF-8 chars and returns -1 at
                // end of stream, which ends the loop.
                val reader = InputStreamReader(getInputStream()!!, Charset.forName("UTF-8"))

                var bufferReader = StringBuilder()

                while (true) {

                    val length = reader.read(buffer)

                    if (length == -1) {

                        MLog.info(tag, "read end")

                        break

                    }

                    val jsonStr = String(buffer, 0, length)

                    // Commands end with ';', the last part is kept for the next read
                    val cmds = jsonStr.split(';')

                    // Example: with "a@" buffered, a read of "1;b@2;c@" splits into ["1", "b@2",
                    // "c@"], so "a@1" and "b@2" are parsed and "c@" is buffered. A read with no
                    // ';' gives one part, which is only buffered.
                    if (cmds.size > 1) {

                        cmds.forEachIndexed { index, it ->

                            if (index != cmds.size - 1) {

                                val cmdStr = bufferReader.append(it).toString()

                                MLog.info(tag, "receive [cmd:%s]", cmdStr)

                                val cmd = getParser()!!.parse(cmdStr)

                                cmd?.also {

                                    // Event code 3: a command was received
                                    OfDebugEvent(3).apply {
                                        attachCmd(it)
                                        getListener()?.invoke(this)
                                    }

                                }

                                // A fresh builder after each command means only the first command
                                // of a chunk carries the earlier remainder.
                                bufferReader = StringBuilder()

                            }

                        }

                    }

                    bufferReader.append(cmds[cmds.size - 1])

                }

            } catch (e: IOException) {

                MLog.error(tag, "error when read stream", e)

            } finally {

                // Cleanup runs on the handler thread, the same one that set the state during
                // connect, and ends that thread afterwards.
                handler?.post {
                    try {
                        socket?.close()
                    } catch (ie: IOException) {
                        MLog.error(tag, "error when close socket", ie)
                    }
                    setState(0)
                    handlerThread?.quitSafely()
                }

            }

        }

    }


}
