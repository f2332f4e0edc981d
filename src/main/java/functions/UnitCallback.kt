/*
 * Functional interface whose invoke takes no arguments and returns R.
 */
package functions

fun interface UnitCallback<R> : Function<R> {
    operator fun invoke(): R
}
