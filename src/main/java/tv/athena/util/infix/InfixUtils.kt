/*
 * Declares an empty class that has no members or behavior.
 */
package tv.athena.util.infix

public class InfixUtils
