/*
 * Declares an empty public class that has no members or logic.
 */
package tv.athena.util.infix

public class InfixBuilder
