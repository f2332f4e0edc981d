package com.bi.minivideo.ofdebug

/**
 * Codes sent by OfDebugClient are 0 disconnected, 1 connected, 2 connecting and 3 command
 * received.
 */
data class OfDebugEvent(val event: Int) {

    fun attachCmd(cmd: OfDebugCmd?) {

        // The command is not kept on the event

    }

}
