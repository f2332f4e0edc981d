package lyric

import com.google.gson.Gson
import com.yy.bi.videoeditor.lrc.LyricParser
import com.yy.bi.videoeditor.utils.TextWrapper

/** Lyric conversions of the music inputs. */
object LyricUtils {
    private class Line(val start: Long, val end: Long, val text: String)

    /**
     * The "oflrc" JSON of the LRC file [lrcPath] for a clip that starts at [startMs] of the song:
     * the lines [{start, end, text}] in clip time (ms), lines before the clip dropped, each text
     * wrapped at [wrapLength] characters (0: not wrapped).
     */
    @JvmStatic
    fun oflrcWithLyric(lrcPath: String, startMs: Int, wrapLength: Int): String {
        val lines = LyricParser.parseLyric(lrcPath).lyricList
            .filter { it.end <= 0 || it.end > startMs }
            .map {
                val text = if (wrapLength > 0) TextWrapper.wrap(it.lyric, wrapLength) else it.lyric
                Line((it.start - startMs).coerceAtLeast(0), (it.end - startMs).coerceAtLeast(0), text)
            }
        return Gson().toJson(lines)
    }
}
