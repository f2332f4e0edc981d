/*
 * Declares a generic interface with no members except an empty nested Holder class.
 */
package app.markers

interface GenericMarker<T> {
    class Holder
}
