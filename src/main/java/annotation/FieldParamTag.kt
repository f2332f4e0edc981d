/*
 * Source-only annotation that can mark fields and value parameters.
 */
package annotation

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@DocumentedAnnotation
annotation class FieldParamTag
