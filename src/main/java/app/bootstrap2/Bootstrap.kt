/*
 * Declares Bootstrap, an empty singleton object with no members or behavior.
 */
package app.bootstrap2

object Bootstrap
