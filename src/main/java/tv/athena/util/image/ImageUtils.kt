/*
 * Declares an empty public class with no members or behavior.
 */
package tv.athena.util.image

public class ImageUtils
