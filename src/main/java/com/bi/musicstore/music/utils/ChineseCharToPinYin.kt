package com.bi.musicstore.music.utils

import net.sourceforge.pinyin4j.PinyinHelper

/** First pinyin letters of Chinese characters, for sorting music names. */
object ChineseCharToPinYin {

    /** "音乐" gives "yy"; a character with no pinyin is kept as it is. */
    @JvmStatic
    fun getFirstLetter(str: String): String {
        val sb = StringBuilder()
        for (c in str) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c)
            sb.append(if (pinyin.isNullOrEmpty() || pinyin[0].isEmpty()) c else pinyin[0][0])
        }
        return sb.toString()
    }
}
