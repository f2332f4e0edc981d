/*
 * Declares an empty interface; implementing it adds no methods or state.
 */
package app.bootstrap2

interface Marker
