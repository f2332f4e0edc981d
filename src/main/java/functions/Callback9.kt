/*
 * Extends Function for nine type parameters but declares no invoke method.
 */
package functions

interface Callback9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> : Function<R>
