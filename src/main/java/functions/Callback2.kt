/*
 * Functional interface whose invoke takes two arguments and returns R, so lambdas convert.
 */
package functions

fun interface Callback2<T1, T2, R> : Function<R> {
    operator fun invoke(p0: T1, p1: T2): R
}
