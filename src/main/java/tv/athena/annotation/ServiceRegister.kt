package tv.athena.annotation

import annotations.DocumentedAnnotation
import kotlin.reflect.KClass

/**
 * Class-level; names the interface the annotated class is registered under.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class ServiceRegister(val serviceInterface: KClass<*>)
