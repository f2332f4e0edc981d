/*
 * Declares an empty singleton object with no members in the crash implementation package.
 */
package tv.athena.crash.impl

object CrashImplLoader
