/*
 * Marker with no parameters for functions and constructors, kept in class files but not visible to
 * reflection.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class ProguardKeepMethod
