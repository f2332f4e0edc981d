/*
 * Inserts line breaks so text fits a character count per line. wrap sends any text with a Latin
 * letter to wrapByWord and all other text to wrapByChar. autoWrap delegates to wrap. Both wrappers
 * first cut the text into pieces at separator characters, then rebuild it with extra newlines.
 */
package com.yy.bi.videoeditor.utils

import java.util.regex.Pattern

class TextWrapper {


    companion object {

        /**
         * Newlines become their own pieces, and an empty piece opens the next line. Each line
         * longer than charCount gets one newline after its first charCount characters, and the
         * rest is not split again. Example: "abcdefgh" with 3 gives "abc\ndefgh".
         */
        fun wrapByChar(originString: String, charCount: Int): String {
            if (charCount <= 0)
                return originString
            val builder = StringBuilder()
            val strings = mutableListOf<String>()
            for (c in originString) {
                if ("\n".contains(c)) {
                    strings.add("$c")
                    if (c == '\n')
                        strings.add("")
                } else {
                    if (strings.isNotEmpty()) {
                        strings[strings.lastIndex] = strings.last() + c
                    } else {
                        strings.add("$c")
                    }
                }
            }
            strings.forEach {
                if (it.length > charCount) {
                    val r = it.substring(0, charCount)
                    val s = it.substring(charCount)
                    builder.append(r + "\n" + s)
                } else {
                    builder.append(it)
                }
            }
            return builder.toString()
        }

        fun wrapByWord(originString: String, charCount: Int): String {
            // A count of zero or below returns the text unchanged.
            if (charCount <= 0)
                return originString
            val builder = StringBuilder()

            val strings = mutableListOf<String>()

            for (c in originString) {
                // Spaces, ASCII and full-width commas and periods, and newlines start a new piece;
                // following characters join that piece. So "hello world" splits into "hello" and "
                // world".
                if (" ,，.。\n".contains(c)) {
                    strings.add("$c")
                    if (c == '\n')
                        strings.add("")
                } else {
                    if (strings.isNotEmpty()) {
                        strings[strings.lastIndex] = strings.last() + c
                    } else {
                        strings.add("$c")
                    }
                }
            }
            var count = 0
            strings.forEach {
                // Greedy fill: if a piece would push the line past charCount, a newline goes
                // first. With 8, "hello" makes count 5; then 5 + 6 > 8, so the result is "hello\n
                // world", and the space stays on the new line.
                if (!it.contains("\n") && (it.length + count) > charCount) {
                    builder.append("\n")
                    count = 0
                }
                builder.append(it)
                count += it.length
                // A newline piece ends the line, so the count restarts.
                if (it.contains("\n")) {
                    count = 0
                }
            }

            // Also drops a newline that ended the input.
            return builder.toString().removeSuffix("\n")
        }

        /** The name the string inputs call [wrap] by. */
        fun autoWrap(originString: String, charCount: Int): String = wrap(originString, charCount)

        fun wrap(originString: String, charCount: Int): String {
            val regexEnglish = Pattern.compile("[a-zA-Z]")
            val regexChinese = Pattern.compile("[\\u4E00-\\u9FA5]")

            return when {
                // Any Latin letter selects word wrapping, with or without Chinese characters; text
                // with neither kind of character is wrapped by character.
                regexEnglish.matcher(originString).find() && !regexChinese.matcher(originString).find() -> wrapByWord(originString, charCount)
                !regexEnglish.matcher(originString).find() && regexChinese.matcher(originString).find() -> wrapByChar(originString, charCount)
                regexEnglish.matcher(originString).find() && regexChinese.matcher(originString).find() -> wrapByWord(originString, charCount)
                else -> wrapByChar(originString, charCount)
            }
        }
    }
}
