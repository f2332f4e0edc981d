/*
 * Class marker stored in compiled class files but not visible to reflection at run time.
 */
package app.markers

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class TypeMarker
