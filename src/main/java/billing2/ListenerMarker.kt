/*
 * Empty marker interface; implementing it adds no members or behavior.
 */
package billing2

interface ListenerMarker {
}
