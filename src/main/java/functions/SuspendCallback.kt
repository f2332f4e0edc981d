package functions

import kotlin.jvm.internal.b0_2
import kotlin.w0_2

/**
 * Adds no members beyond those it inherits from its two supertypes.
 */
@w0_2
interface SuspendCallback<R> : Function<R>, b0_2<R>
