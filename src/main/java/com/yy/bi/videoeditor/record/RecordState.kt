/*
 * Recording phases of a view; fromValue maps ordinals 0–2 back and turns any other value into
 * NONE.
 */
package com.yy.bi.videoeditor.record

enum class RecordState {
    NONE,
    RECORDING,
    FINISH;

    companion object {
        fun fromValue(value: Int): RecordState {
            return when (value) {
                0 -> NONE
                1 -> RECORDING
                2 -> FINISH
                else -> NONE
            }
        }
    }
}
