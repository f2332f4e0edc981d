/*
 * Marker for type usages, stored in class files but not visible to reflection.
 */
package app.markers

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class TypeUseMarker
