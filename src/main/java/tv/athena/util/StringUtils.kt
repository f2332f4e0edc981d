/*
 * Null-tolerant text checks; two nulls count as equal.
 */
package tv.athena.util

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b
}
