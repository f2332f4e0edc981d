/*
 * Repeatable class annotation with no parameters, kept only in source and not in compiled classes.
 */
package app.markers

import annotations.DocumentedAnnotation
import annotations.SecondaryAnnotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
@Repeatable
@DocumentedAnnotation
@SecondaryAnnotation
annotation class Repeatable2
