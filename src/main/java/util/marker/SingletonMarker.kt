/*
 * Provides a single stateless instance carrying the Marker type.
 */
package util.marker

object SingletonMarker : Marker
