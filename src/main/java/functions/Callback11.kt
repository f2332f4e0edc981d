/*
 * Extends Function for eleven type parameters but declares no invoke method.
 */
package functions

interface Callback11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> : Function<R>
