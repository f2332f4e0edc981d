/*
 * Opt-in-gated interface with no members except an empty companion object.
 */
package app.annotations


@ExperimentalApi
interface ExperimentalMarkers {
    companion object
}
