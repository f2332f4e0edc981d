/*
 * Sealed ApiStatus branch that DeprecatedApi and InternalApi extend; each requires ExperimentalApi
 * opt-in.
 */
package app.annotations


@ExperimentalApi
sealed interface UnstableApi : ApiStatus
