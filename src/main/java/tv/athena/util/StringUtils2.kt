/*
 * Forwards each call to StringUtils, so the results are the same.
 */
package tv.athena.util

object StringUtils2 {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = StringUtils.isEmpty(text)

    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = StringUtils.isEqual(a, b)
}
