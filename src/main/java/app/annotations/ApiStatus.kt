package app.annotations

import kotlin.w0_2

/**
 * api状态
 */
@ExperimentalApi
@kotlin.internal.b_2
@w0_2
sealed interface ApiStatus
