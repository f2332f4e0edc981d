/*
 * Extends the sealed UnstableApi branch, so it is also an ApiStatus; requires ExperimentalApi
 * opt-in.
 */
package app.annotations


@ExperimentalApi
interface DeprecatedApi : UnstableApi
