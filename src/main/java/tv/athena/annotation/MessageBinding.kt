/*
 * Function annotation visible to reflection at run time, with a delay that defaults to 0 and a
 * Scheduler constant that defaults to main.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@DocumentedAnnotation
annotation class MessageBinding(val delay: Long = 0, val scheduler: Int = Scheduler.main)
