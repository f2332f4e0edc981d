/*
 * Field annotation carrying one required migration string, kept in class files but not visible to
 * reflection.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class DatabaseMigration(val migration: String)
