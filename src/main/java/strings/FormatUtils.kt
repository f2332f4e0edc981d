package strings

/**
 * 格式化字符串
 *
 * @param args 格式化参数，依次为 "%1$s", "%2$d", ...
 * @return String 格式化后的结果
 */
fun String.formatCompat(vararg args: Any): String {

    var formatStr: String = this
    // With no args, or if formatting throws, the receiver comes back as is, so "100%%" stays
    // "100%%".
    try {
        if (args.isNotEmpty()) {
            formatStr = String.format(this, *args)
        }
    } catch (e: Exception) {
    }
    return formatStr
}
