/*
 * Functional interface whose invoke takes three arguments and returns R, so lambdas convert.
 */
package functions

fun interface Callback3<T1, T2, T3, R> : Function<R> {
    operator fun invoke(p0: T1, p1: T2, p2: T3): R
}
