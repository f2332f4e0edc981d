/*
 * Marker with no parameters for classes and annotation classes, kept in class files but not
 * visible to reflection.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@DocumentedAnnotation
annotation class ProguardKeepClass
