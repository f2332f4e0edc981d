/*
 * Marker interface under the sealed ApiStatus; using it requires opt-in to ExperimentalApi.
 */
package app.annotations


@ExperimentalApi
interface AlphaApi : ApiStatus
