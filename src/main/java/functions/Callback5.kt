/*
 * Functional interface whose invoke takes five arguments and returns R, so lambdas convert.
 */
package functions

fun interface Callback5<T1, T2, T3, T4, T5, R> : Function<R> {
    operator fun invoke(p0: T1, p1: T2, p2: T3, p3: T4, p4: T5): R
}
