/*
 * Functional interface told a key and its nullable new value when a tag changes.
 */
package push.callback

fun interface TagProvider {
    fun onTagChanged(key: String, value: String?)
}
