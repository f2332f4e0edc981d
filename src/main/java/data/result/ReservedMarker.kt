/*
 * Declares an empty marker type, which the RegistryHolder factories return.
 */
package data.result

interface ReservedMarker
