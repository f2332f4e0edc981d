/*
 * Single-method functional interface whose invoke takes one T1 argument and returns R.
 */
package functions

fun interface BooleanCallback<T1, R> : Function<R> {
    operator fun invoke(p0: T1): R
}
