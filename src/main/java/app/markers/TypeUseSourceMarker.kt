/*
 * Marker for type usages that exists only in source and is dropped when compiled.
 */
package app.markers

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
@DocumentedAnnotation
annotation class TypeUseSourceMarker
