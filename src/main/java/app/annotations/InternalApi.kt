package app.annotations

import kotlin.w0_2

/**
 * Extends sealed UnstableApi, so it must stay in the same package and module.
 */
@ExperimentalApi
@kotlin.internal.b_2
@w0_2
interface InternalApi : UnstableApi
