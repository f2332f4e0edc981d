/*
 * Declares an empty interface that types can implement as a tag.
 */
package marker

interface Marker
