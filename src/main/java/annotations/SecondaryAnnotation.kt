/*
 * Runtime-retained meta-annotation usable only on annotation classes, marked with
 * DocumentedAnnotation.
 */
package annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
@DocumentedAnnotation
annotation class SecondaryAnnotation
