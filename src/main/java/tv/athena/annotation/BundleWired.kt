/*
 * Marks a field with a name and a required flag, which defaults to false.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class BundleWired(val name: String, val required : Boolean = false)
