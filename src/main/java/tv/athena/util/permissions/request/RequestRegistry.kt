/*
 * Declares an empty singleton that has no members or state.
 */
package tv.athena.util.permissions.request

object RequestRegistry
