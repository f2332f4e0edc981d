/*
 * Pairs a daoClass with an entityClass on a class or function. Both are required and are kept in
 * class files only.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation
import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class DataBaseTable(val daoClass: KClass<*>, val entityClass: KClass<*>)
