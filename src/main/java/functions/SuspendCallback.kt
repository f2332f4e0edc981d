/*
 * Combines Function with Kotlin's internal FunctionBase, which adds an arity property, and
 * declares nothing else.
 */
package functions

import kotlin.jvm.internal.FunctionBase

interface SuspendCallback<R> : Function<R>, FunctionBase<R>
