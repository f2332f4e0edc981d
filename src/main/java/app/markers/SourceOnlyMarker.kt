/*
 * Marker with no parameters, an empty target list and source-only retention, so it leaves nothing
 * in compiled classes.
 */
package app.markers

import annotations.DocumentedAnnotation

@Target
@Retention(AnnotationRetention.SOURCE)
@DocumentedAnnotation
annotation class SourceOnlyMarker
