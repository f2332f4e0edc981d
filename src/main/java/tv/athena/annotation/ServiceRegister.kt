package tv.athena.annotation

import annotations.DocumentedAnnotation
import kotlin.reflect.KClass

/**
 * Class-level; names the interface the annotated class is registered under (Axis reads it at run time).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@DocumentedAnnotation
annotation class ServiceRegister(val serviceInterface: KClass<*>)
