/*
 * Turns a lyric file into a LyricInfo. Lines are read in order: a roll-type line sets the type,
 * and only non-blank lines between ori:start and ori:end markers become rows, parsed as line-timed
 * for type 1, word-timed for type 2, and dropped for other types. Afterwards line-timed rows take
 * their end from the next row's start, word-timed rows get the gap to the next row, and the total
 * duration is set last. An empty path or invalid file gives an empty result with type 0.
 */
package com.yy.bi.videoeditor.lrc

import android.text.TextUtils
import app.log2.debug
import app.log2.debugDefault
import app.log2.errorWithThrowable
import app.log2.info
import tv.athena.util.file.FileTypes
import java.io.File

object LyricParser {
    /**
     * Matches bracketed stamps such as [00:33.84]; the part after the last stamp on a line is its
     * text.
     */
    private val TIME_REGEX = "\\[\\d*:\\d*.\\d*]".toRegex()
    private val WORD_REGEX = "<\\d*,\\d*>".toRegex()

    fun parseLyric(lyricPath: String): LyricInfo {
        if (TextUtils.isEmpty(lyricPath)) {
            debugDefault(TAG, "parseLyric error lyricPath:$lyricPath")
            return LyricInfo(0, arrayListOf())
        }
        info(TAG, "parseLyric $lyricPath")
        val lyricRows = arrayListOf<LyricInfo.LyricRow>()
        var type = 0
        var lyricStart = false
        if (FileTypes.isFileValid(lyricPath)) {
            File(lyricPath).forEachLine {
                // Markers are tested before lyric text, and type is read per line, so rows met
                // before the roll-type line are dropped.
                when {
                    it.contains("roll-type") -> {
                        type = parseRollType(it)
                    }
                    it.contains("ori:start") -> {
                        lyricStart = true
                    }
                    it.contains("ori:end") -> {
                        lyricStart = false
                    }
                    lyricStart
                            && it.isNotBlank()
                    -> {
                        // A malformed row is logged and skipped; the other rows still parse.
                        try {
                            when (type) {
                                LRC_LINE -> {
                                    val lyric = parseLyricLine(it)
                                    lyricRows.add(lyric)
                                }
                                LRC_WORD -> {
                                    val lyric = parseLyricWord(it)
                                    lyricRows.add(lyric)
                                }
                            }
                        } catch (e: Exception) {
                            errorWithThrowable(TAG, "lyricPath ", e)
                        }
                    }
                }
            }

            val lyricInfo = LyricInfo(type, lyricRows)
            var lastEnd = 0L
            // For line-timed lyrics lastEnd stays 0, so setTotalDuration below sets the final
            // row's end to 0.
            if (type == LRC_LINE) {
                lyricRows.forEachIndexed { index, lyricRow ->
                    if (index == 0) {
                        lyricInfo.markStart(lyricRow.start.toInt())
                    }
                    if (index < lyricRows.size - 1) {
                        lyricRow.end = lyricRows[index + 1].start
                    }
                }
            } else if (type == LRC_WORD) {
                lyricRows.forEachIndexed { index, lyricRow ->
                    if (index == 0) {
                        lyricInfo.markStart(lyricRow.start.toInt())
                    }
                    if (index < lyricRows.size - 1) {
                        // A row ending at 5000 with the next starting at 5600 gets middle 600;
                        // overlapping rows give a negative value, and the last row keeps 0.
                        lyricRow.middle = (lyricRows[index + 1].start - lyricRow.end).toInt()
                    }
                    debug(TAG, "$index $lyricRow")
                }
                lastEnd = lyricRows.lastOrNull()?.end ?: 0L
            }
            lyricInfo.setTotalDuration(lastEnd.toInt())
            return lyricInfo
        }
        return LyricInfo(0, arrayListOf())
    }

    private fun parseLyricLine(line: String): LyricInfo.LyricRow {
        val timeMatches = TIME_REGEX.findAll(line)
        // Only the first stamp counts: [00:10.00][00:20.00]Hi gives start 10000 and text Hi.
        val time = parseTimestamp(timeMatches.first().value)
        val text = TIME_REGEX.split(line).last()
        debug(TAG, "parseLyricLine $time, $text")
        return LyricInfo.LyricRow(time, 0, text)
    }

    private fun parseLyricWord(line: String): LyricInfo.LyricRow {
        val timeMatches = TIME_REGEX.findAll(line)
        val time = parseTimestamp(timeMatches.first().value)
        val text = TIME_REGEX.split(line).last()

        val lyricRow = LyricInfo.LyricRow(time, 0, "")

        val wordMatches = WORD_REGEX.findAll(text)
        for (match in wordMatches) {
            val offsetTime = parseWordOffsets(match.value)
            val start = time + offsetTime[0]
            val end = start + offsetTime[1]

            // A word runs from just after its tag to just before the next tag, or to the end of
            // text. With start 1000 and text <0,300>Hi<300,200>yo, the words are Hi at 1000–1300
            // and yo at 1300–1500, the row text is Hiyo and its end 1500; text before the first
            // tag is ignored.
            val wordStart: Int = match.next()?.range?.first ?: text.length
            val wordEnd = wordStart - 1
            val word = text.slice(match.range.last + 1..wordEnd)

            lyricRow.lyric += word
            lyricRow.lyricWord.add(LyricInfo.LyricWord(start, end, word))

            if (null == match.next()) {
                lyricRow.end = end
            }

        }
        debug(TAG, "parseLyricWord $lyricRow")
        return lyricRow
    }

    /**
     * 解析字间歌词类型，0 无逐词翻牌，1 整行滚动，2 逐词翻牌
     */
    private fun parseRollType(line: String): Int {
        // For [roll-type:2] this returns 2. A line without a colon or a number after it throws,
        // and since this call sits outside parseLyric's try, the error leaves parseLyric.
        line
                .replace("[", "")
                .replace("]", "")
                .split(":")
                .run {
                    return this[1].toInt()
                }
    }

    //00:33.84 <min:sec.centis>
    private fun parseTimestamp(time: String): Long {
        //如果有这个时间
        val timeWith0 =
                time
                        .replace("[", "")
                        .replace("]", "")
                        .split(":")
                        .takeIf { it.size == 2 }
                        ?: return 0
        val min = timeWith0[0].toInt()
        val secMilli = timeWith0[1]
        var lyricSec = 0
        var lyricMilli = 0
        // Digits after the dot are taken as hundredths, so [00:01.5] gives 1050; with no dot, a
        // seconds part that is not a number leaves seconds at 0.
        secMilli
                .split(".")
                .takeIf { it.size == 2 }
                ?.apply {
                    lyricSec = this[0].toInt()
                    lyricMilli = this[1].toInt()
                }
                ?: secMilli.toIntOrNull()?.let { lyricSec = it }
        // For example, [00:33.84] gives 33000 + 84 × 10 = 33840 ms. With no '.', the part after
        // the colon is read as seconds, so [01:05] gives 65000.
        return (min * 60 * 1000 + lyricSec * 1000 + lyricMilli * 10).toLong()
    }

    //00:00.44 <start,duration>
    private fun parseWordOffsets(time: String): Array<Int> {
        time
                .replace("<", "")
                .replace(">", "")
                .split(",")
                .run {
                    // For <300,200> this gives [300, 200], the word's offset from the row start
                    // and its duration; non-numeric parts throw.
                    return arrayOf(this[0].toInt(), this[1].toInt())
                }
    }

    const val TAG = "LyricParser"
    /**
     * Type codes come from the roll-type line; 1 equals LyricInfo.LRC_LINE, which setTotalDuration
     * checks.
     */
    private const val LRC_LINE = 1
    private const val LRC_WORD = 2
}
