/*
 * Declares an empty class with no members.
 */
package tv.athena.httpadapter

class Companion
