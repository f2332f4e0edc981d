/*
 * Declares an empty class with no members in the crash implementation package.
 */
package tv.athena.crash.impl

class CrashImplPlaceholder
