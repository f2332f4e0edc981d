/*
 * Functional interface whose invoke takes four arguments and returns R, so lambdas convert.
 */
package functions

fun interface Callback4<T1, T2, T3, T4, R> : Function<R> {
    operator fun invoke(p0: T1, p1: T2, p2: T3, p3: T4): R
}
