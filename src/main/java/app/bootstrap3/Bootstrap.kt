/*
 * Declares an empty singleton object with no members or behavior.
 */
package app.bootstrap3

object Bootstrap
