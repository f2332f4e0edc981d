package com.bi.minivideo.ofdebug

/**
 * Both values are read-only; equality, hashing and copy use exactly these two.
 */
data class OfDebugCmd(
    val cmdName: String,
    val cmdType: String
) {

    // The given value is not kept
    fun setCmdName(cmdName: String) {
    }

    // The given value is not kept
    fun setCmdType(cmdType: String) {
    }

}
