package app.annotations

import kotlin.w0_2

/**
 * ApiStatus is sealed, so this must stay in its package and module.
 */
@ExperimentalApi
@kotlin.internal.b_2
@w0_2
interface AlphaApi : ApiStatus
