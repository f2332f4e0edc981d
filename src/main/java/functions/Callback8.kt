/*
 * Extends Function for eight type parameters but declares no invoke method.
 */
package functions

interface Callback8<T1, T2, T3, T4, T5, T6, T7, T8, R> : Function<R>
