/*
 * Holds the rows of a parsed lyric file and its type code, where 1 means line-timed. Each row
 * keeps its start, a changeable end and text, per-word timings, the gap to the next row and
 * display state.
 */
package com.yy.bi.videoeditor.lrc

data class LyricInfo constructor(val type: Int, val lyricList: ArrayList<LyricRow>) {
    private var totalDuration: Int = 0
    data class LyricWord constructor(val start: Long, val end: Long, val word: String)
    data class LyricRow constructor(val start: Long, var end: Long, var lyric: String) {
        var middle: Int = 0
        var shownMiddle: Boolean = false
        var offset: Float = -1f
        val lyricWord: ArrayList<LyricWord> = arrayListOf()

        override fun toString(): String {
            return "LyricRow(start=$start, end=$end, lyric='$lyric', middle=$middle, shownMiddle=$shownMiddle, offset=$offset, lyricWord=$lyricWord)"
        }
    }

    /**
     * Only line-timed lyrics use the value: the last row's end is overwritten with it, and an
     * empty list is left alone.
     */
    fun setTotalDuration(time: Int) {
        totalDuration = time
        if (type == LRC_LINE) {
            if (lyricList.isNotEmpty()) {
                lyricList.last().end = totalDuration.toLong()
            }
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class LyricMarker

    fun markStart(time: Int) {
        // Intentionally empty.
    }

    companion object {
        const val LRC_LINE = 1
    }
}
