package app.annotations

import kotlin.w0_2

/**
 * Sealed, so DeprecatedApi and InternalApi must share its package and module.
 */
@ExperimentalApi
@kotlin.internal.b_2
@w0_2
sealed interface UnstableApi : ApiStatus
