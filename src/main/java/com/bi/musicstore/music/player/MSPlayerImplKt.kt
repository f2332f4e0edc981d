/*
 * These are the play state values that MSPlayerImpl stores and reports to its listener.
 */
@file:JvmName("MSPlayerImplKt")

package com.bi.musicstore.music.player

const val PLAY_STATE_NORMAL = 0
const val PLAY_STATE_PLAYING = 1
const val PLAY_STATE_STOP = 2
