/*
 * Declares an empty type that objects can implement as a tag.
 */
package util.marker

interface Marker
