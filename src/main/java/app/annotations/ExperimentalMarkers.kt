package app.annotations

import kotlin.w0_2

/**
 * Marked ExperimentalApi, so every use needs an explicit opt-in.
 */
@ExperimentalApi
@kotlin.internal.b_2
@w0_2
interface ExperimentalMarkers {
    companion object
}
